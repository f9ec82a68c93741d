/*
 * Shows the GIFs of one tag. actionStart passes the tag id and name as extras. onCreate titles the
 * screen with the name and gives a TagItem to the list fragment declared in the layout, and
 * onResume asks that fragment to load when its list is empty. A long press on the toolbar scrolls
 * the list to the top, and the back button closes the screen.
 */
package im.weshine.gif;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.message.PushAgent;

public class TagHomepageActivity extends AppCompatActivity {
    private ListGifOfTagFragment fragment=null;
    private TextView titleTextView=null;
    private Toolbar toolbar=null;

    public static void actionStart(Context context, String id, String name) {
        Intent intent = new Intent(context, TagHomepageActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_homepage);

        PushAgent.getInstance(this.getBaseContext()).onAppStart();

        Intent intent = getIntent();
        String tagId = intent.getStringExtra("id");
        String title = intent.getStringExtra("name");

        titleTextView=findViewById(R.id.textview_title);
        titleTextView.setText(title);

        // The fragment comes from the layout, so it exists after setContentView. tagItem is set
        // here, before onResume can start the fragment's first load.
        fragment= (ListGifOfTagFragment) getSupportFragmentManager().findFragmentById(R.id.gif_list);
        TagItem tagItem = new TagItem(tagId, title);
        fragment.tagItem = tagItem;

        //顶部Toolbar长按返回顶部
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fragment.scrollToTop();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        ImageButton btn_app_setting = toolbar.findViewById(R.id.activity_back_btn);
        btn_app_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers a fragment whose list has not been created yet.
        if (fragment.itemList != null && fragment.itemList.size() == 0) {
            fragment.refreshData();
        }
    }
}
