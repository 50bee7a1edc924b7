/*
 * Reuses the FankuiActivity screen with a new title and replaces its submit handler. The handler
 * prefixes the typed text with a tag built from the launching intent's extras, adds it to the
 * default feedback conversation, syncs, and closes the screen.
 */
package cn.torrofen.actapp.control;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.torrofen.actapp.R;

import com.umeng.fb.FeedbackAgent;

/**
 * 题目反馈：与意见反馈同一界面，发送时把结果页那道题的系列、类型和题号附在反馈内容前
 */
public class xiangqingfankuiActivity extends FankuiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.top_tv)).setText("题目反馈");
		// Extras from Chaxun_resultActivity: subjectId is the series, lx the type code "0" to "3",
		// subjectNum the question number.
		Intent intent = getIntent();
		// A missing extra shows up as the text null inside the tag, because string concatenation
		// renders null that way.
		final String timu = "[系列:" + intent.getStringExtra("subjectId") + " 类型:"
				+ intent.getStringExtra("lx") + " 题号:" + intent.getStringExtra("subjectNum") + "] ";
		final EditText fankui_ed = (EditText) findViewById(R.id.fankui_ed);
		findViewById(R.id.top_tijiao_tv).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String content = fankui_ed.getText().toString();
				// The text is read before the field is cleared, so clearing does not lose what is
				// sent.
				fankui_ed.getEditableText().clear();
				// Blank input is not sent, but the screen still closes.
				if (!TextUtils.isEmpty(content)) {
					new FeedbackAgent(xiangqingfankuiActivity.this).getDefaultConversation().addUserReply(timu + content);
					new FeedbackAgent(xiangqingfankuiActivity.this).sync();
				}
				finish();
			}
		});
	}
}
