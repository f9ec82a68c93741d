/*
 * Shows a feedback form with name, phone, email and message fields, an image list and a submit
 * button, and reports page time to MobclickAgent as "feedback" between onResume and onPause. Its
 * one piece of logic lets the multi-line message field scroll its own text inside a scrolling
 * parent.
 */
package im.weshine.gif.ui.activity.setting;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.weshine.gif.R;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.ui.custom.listView.RecyclerViewInScroll;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
    private EditText nameEdit, phoneEdit, emailEdit, feedbackEdit;
    private RecyclerViewInScroll imageList;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        nameEdit = findViewById(R.id.edit_name);
        phoneEdit = findViewById(R.id.edit_phone);
        emailEdit = findViewById(R.id.edit_email);
        feedbackEdit = findViewById(R.id.edit_feedback);
        imageList = findViewById(R.id.list_image);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("feedback");
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("feedback");
        super.onResume();
    }

    private void initData() {

    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        // While the message field has text to scroll, each touch asks the parent not to intercept,
        // so a drag scrolls the text instead of the page; ACTION_UP hands interception back.
        // Returning false keeps the normal EditText touch handling.
        feedbackEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( v.getId() == R.id.edit_feedback ) {
                    if ( canScroll(feedbackEdit) ) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch ( event.getAction() ){
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Compares the laid-out text height with the inner height left after top and bottom compound
     * padding. Example: text 500 px in 200 px at scrollY 0 gives 0 < 299, so true; text 100 px in
     * 200 px gives false, as does text exactly 200 px high.
     */
    private boolean canScroll(EditText editText){
        int scrollY = editText.getScrollY();
        int viewHeight = editText.getHeight();
        viewHeight = viewHeight - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollRange = editText.getLayout().getHeight();
        if ( scrollRange - viewHeight != 0  && ( scrollY > 0 ||
                scrollY < scrollRange - viewHeight - 1 ) ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                break;
            default:
        }
    }
}
