/*
 * Makes a four-digit captcha and checks typed input against it, digit by digit and in order.
 */
package cn.torrofen.actapp.tools;

import java.util.Random;

/**
 * 图片验证码工具
 *
 */
public class CheckUtil {
	private static final Random RANDOM = new Random();

	/**
	 * 生成4位随机数字(0-9)
	 */
	public static int[] getCheckNum() {
		int[] nums = new int[4];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = RANDOM.nextInt(10);
		}
		return nums;
	}

	/**
	 * 输入内容是否正好是这几位数字(按顺序)
	 */
	public static boolean checkNum(String typed, int[] nums) {
		if (typed == null || nums == null || typed.length() != nums.length) {
			return false;
		}
		for (int i = 0; i < nums.length; i++) {
			// Each digit is compared as its character, so {0,4,7,2} accepts only "0472" and a
			// leading zero counts.
			if (typed.charAt(i) != (char) ('0' + nums[i])) {
				return false;
			}
		}
		return true;
	}
}
