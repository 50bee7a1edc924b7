/*
 * Draws a numeric image captcha. setCheckNum stores the digits, and each onDraw paints a grey
 * background, random light lines, the digits in dark colours across equal-width cells, and then
 * random light dots on top. Nothing is cached, so every redraw re-randomises the noise, the
 * colours and the vertical jitter of the digits. setCheckNum does not redraw by itself, so a new
 * number shows only after invaliChenkNum or another redraw.
 */
package cn.torrofen.actapp.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 图片验证码：画出setCheckNum给的数字，加上随机的干扰线和干扰点。
 */
public class CheckView extends View {
	private static final int LINE_COUNT = 4;
	private static final int POINT_COUNT = 60;
	// 数字的颜色都较深，干扰的颜色都较浅，数字始终看得清
	private static final int[] DIGIT_COLORS = { 0xFF1E3A8A, 0xFF9A1B1B,
			0xFF14532D, 0xFF4A1D7A, 0xFF7C2D12, 0xFF222222 };

	private int[] checkNum;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint noisePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random random = new Random();

	public CheckView(Context context) {
		this(context, null);
	}

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
	}

	/** 设置要显示的数字 */
	public void setCheckNum(int[] checkNum) {
		this.checkNum = checkNum;
	}

	/** 重画验证码（干扰线、点和数字的位置都重新随机） */
	public void invaliChenkNum() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时给一个适合四五个数字的大小
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 100 by 40 dp default for wrap_content, caps it by an AT_MOST limit
		// and replaces it with an EXACTLY size.
		int w = resolveSize((int) (100 * density), widthMeasureSpec);
		int h = resolveSize((int) (40 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Before the first layout the size is zero, and Random.nextInt(0) would throw, so drawing
		// is skipped.
		if (w <= 0 || h <= 0) {
			return;
		}
		canvas.drawColor(0xFFEEEEEE);

		// 干扰线
		noisePaint.setStrokeWidth(Math.max(1f, h / 30f));
		for (int i = 0; i < LINE_COUNT; i++) {
			noisePaint.setColor(lightColor());
			canvas.drawLine(random.nextInt(w), random.nextInt(h),
					random.nextInt(w), random.nextInt(h), noisePaint);
		}

		// 数字：均分宽度，每个数字上下稍有错位
		if (checkNum != null && checkNum.length > 0) {
			int n = checkNum.length;
			// Text size is the smaller of 65% of the height and 90% of a cell: with w=300, h=120
			// and n=4, cell is 75, the candidates are 78 and 67.5, and 67.5 is used.
			float cell = (float) w / n;
			textPaint.setTextSize(Math.min(h * 0.65f, cell * 0.9f));
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// ascent is negative, so subtracting half of ascent+descent moves the baseline down
			// until the glyphs are centred on h/2.
			float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
			float jitter = h * 0.08f;
			for (int i = 0; i < n; i++) {
				textPaint.setColor(DIGIT_COLORS[random.nextInt(DIGIT_COLORS.length)]);
				float x = cell * i + cell / 2f;
				// The offset lies within plus or minus 8% of the height; with h=120 a digit moves
				// at most 9.6 px up or down.
				float y = baseline + (random.nextFloat() * 2 - 1) * jitter;
				canvas.drawText(String.valueOf(checkNum[i]), x, y, textPaint);
			}
		}

		// 干扰点
		noisePaint.setStrokeWidth(Math.max(2f, h / 20f));
		for (int i = 0; i < POINT_COUNT; i++) {
			noisePaint.setColor(lightColor());
			canvas.drawPoint(random.nextInt(w), random.nextInt(h), noisePaint);
		}
	}

	// 随机的浅色
	private int lightColor() {
		// Each channel is 150 to 239, because nextInt(90) returns 0 to 89, which keeps the noise
		// lighter than the digit colours.
		return Color.rgb(150 + random.nextInt(90), 150 + random.nextInt(90),
				150 + random.nextInt(90));
	}
}
