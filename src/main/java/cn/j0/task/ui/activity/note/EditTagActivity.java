/*
 * Edits the tags attached to one exam item, identified by the intent extra itemExamId. Tags passed
 * in the "tags" extra start as selected; every tag from NoteDataManager whose id matches none of
 * them starts as not selected. Tapping a tag in either flow layout moves it to the other list and
 * redraws both, and a typed name can be added as a new selected tag with id -1. The confirm menu
 * item sends the selected tags to the server, and on status 200 publishes the returned tags as
 * "updateExamTagsSuccess" and closes.
 */
package cn.j0.task.ui.activity.note;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.wrong.ExamTag;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.common.FlowLayout;
import cn.j0.task.ui.widgets.common.TagAdapter;
import cn.j0.task.ui.widgets.common.TagFlowLayout;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.JsonUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：编辑标签界面
 **/
@ContentView(R.layout.activity_edit_tag)
public class EditTagActivity extends BaseActivity {
    @ViewInject(R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(R.id.txtNoSelected)
    TextView txtNoSelected;
    @ViewInject(R.id.flytSelected)
    TagFlowLayout mTfytSelected;
    @ViewInject(R.id.txtNoNotSelected)
    TextView txtNoNotSelected;
    @ViewInject(R.id.flytNotSelected)
    TagFlowLayout mFlytNotSelected;

    @ViewInject(R.id.edtTagName)
    EditText edtTagName;

    private LayoutInflater mInflater;

    private ArrayList<ExamTag> mSelectedVals;
    private List<ExamTag> mNotSelectedVals;
    private TagAdapter selectedTagAdapteer;
    private TagAdapter notSelectedTagAdapteer;

    private int itemExamId;
    private List<ExamTag> totalTags;

    @Override
    protected void preOnCreate() {
        mInflater = LayoutInflater.from(this);
        // A missing extra gives 0 for itemExamId and null for the tag list; postOnCreate replaces
        // null lists with empty ones.
        itemExamId = getIntent().getIntExtra("itemExamId", 0);
        mSelectedVals = getIntent().getParcelableArrayListExtra("tags");
        // The shared tag list is only read here; the not-selected tags go into a new list, so this
        // one is never modified.
        totalTags = NoteDataManager.getInstance().getExamTags();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, getString(R.string.edit_tag_text));
        if(mSelectedVals == null){
            mSelectedVals = new ArrayList<>();
        }
        if(totalTags == null){
            totalTags = new ArrayList<>();
        }
        mNotSelectedVals = new ArrayList<>();
        // Builds the not-selected list as total tags minus selected ones, matched by id rather
        // than by object. Example: total ids 1, 2, 3 with selected id 2 gives not-selected 1 and
        // 3. A selected tag absent from the total list appears only on the selected side.
        if(!totalTags.isEmpty()){
            for(ExamTag examTag1 : totalTags){
                boolean exist = false;
                for(ExamTag examTag2 : mSelectedVals){
                    if(examTag1.getExamTagId() == examTag2.getExamTagId()){
                        exist = true;
                    }
                }
                if(!exist){
                    mNotSelectedVals.add(examTag1);
                }
            }
        }

        // toggleView reads both lists, so it runs only after they are built.
        toggleView();
        initSelectedView();
        initNotSelectedView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        menu.getItem(0).setTitle(getString(R.string.sure));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean backProcessed = false;
        // Case order does not affect matching: home is still matched by its value even though it
        // follows default. The confirm item starts the upload and returns the base class result;
        // home returns true.
        switch (item.getItemId()){
            case R.id.action_menu :
                submitTags();
                // falls through to the default handling
            default :
                return super.onOptionsItemSelected(item);
            case android.R.id.home :
                backtoActivity();
                backProcessed = true;
                break;
        }
        return backProcessed;
    }

    /**
     * 编辑自定义标签
     */
    private void submitTags(){
        // Each selected tag becomes a map with examTagId and examTagName; tags added on this
        // screen all carry id -1, so only their names tell them apart.
        List<Map<String, Object>> list = new ArrayList<>();
        for(ExamTag examTag : mSelectedVals){
            Map<String, Object> map = new HashMap<>();
            map.put("examTagId", examTag.getExamTagId());
            map.put("examTagName", examTag.getExamTagName());
            list.add(map);
        }
        String examTags = JsonUtil.toJSONString(list);
        // The dialog is closed in both the success and the error callback.
        showLoadingDialog();
        GroupApi.getInstance().updateExamTags(examTags, itemExamId, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this){
            @Override
            public void success(JSONObject response) {
                closeLoadingDialog();
                int status = response.getInteger("status");
                if(status == 200){
                    // Publishes the tag list parsed from the response, not the local selection,
                    // then closes.
                    List<ExamTag> examTags = ExamTag.getNoteDetailExamTags(response.getJSONArray("examTags"));
                    BaseApplication.getInstance().getKvo().fire("updateExamTagsSuccess", examTags);
                    backtoActivity();
                }else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                closeLoadingDialog();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    /**
     * Each tag section shows its placeholder text instead of its flow layout while its list is
     * empty.
     */
    private void toggleView(){
        if(mSelectedVals.isEmpty()){
            txtNoSelected.setVisibility(View.VISIBLE);
            mTfytSelected.setVisibility(View.GONE);
        }else {
            txtNoSelected.setVisibility(View.GONE);
            mTfytSelected.setVisibility(View.VISIBLE);
        }
        if(mNotSelectedVals.isEmpty()){
            txtNoNotSelected.setVisibility(View.VISIBLE);
            mFlytNotSelected.setVisibility(View.GONE);
        }else {
            txtNoNotSelected.setVisibility(View.GONE);
            mFlytNotSelected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择的标签
     */
    private void initSelectedView() {
        // The adapter is built on mSelectedVals itself, so changes to that list appear after
        // notifyDataChanged. Every tag is drawn as white text on the tag background.
        mTfytSelected.setAdapter(selectedTagAdapteer = new TagAdapter<ExamTag>(mSelectedVals) {

            @Override
            public View getView(FlowLayout parent, int position, ExamTag s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.view_wrong_tag_item, mTfytSelected, false);
                tv.setText(s.getExamTagName());
                tv.setBackgroundResource(R.drawable.wrong_tag_bg);
                tv.setTextColor(0xffffffff);
                return tv;
            }
        });

        mTfytSelected.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Moves the tapped tag to the end of the not-selected list; both adapters are
                // refreshed because both lists changed, then the placeholders are updated.
                // Returning true marks the tap as handled.
                mNotSelectedVals.add(mSelectedVals.get(position));
                mSelectedVals.remove(position);
                selectedTagAdapteer.notifyDataChanged();
                notSelectedTagAdapteer.notifyDataChanged();
                toggleView();
                return true;
            }
        });
    }

    /**
     * 未选择的标签
     */
    private void initNotSelectedView(){
        // Wraps mNotSelectedVals directly; both tap handlers refresh both adapters, which works
        // because both setups run in postOnCreate before any tap.
        mFlytNotSelected.setAdapter(notSelectedTagAdapteer = new TagAdapter<ExamTag>(mNotSelectedVals) {

            @Override
            public View getView(FlowLayout parent, int position, ExamTag s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.view_wrong_tag_item, mFlytNotSelected, false);
                tv.setText(s.getExamTagName());
                tv.setBackgroundResource(R.drawable.wrong_tag_bg);
                tv.setTextColor(0xffffffff);
                return tv;
            }
        });

        mFlytNotSelected.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Mirrors the selected-side handler: the tag is appended to the end of the
                // selected list.
                mSelectedVals.add(mNotSelectedVals.get(position));
                mNotSelectedVals.remove(position);
                selectedTagAdapteer.notifyDataChanged();
                notSelectedTagAdapteer.notifyDataChanged();
                toggleView();
                return true;
            }
        });
    }

    @OnClick(R.id.txtAddTag)
    public void clickAddTag(View view){
        switch (view.getId()){
            case R.id.txtAddTag :
                String newTag = edtTagName.getText().toString();
                // Blank input only shows a prompt toast and adds nothing.
                if(StringUtil.isBlank(newTag)){
                    showToastText("请输入标签名");
                }else {
                    ExamTag examTag = new ExamTag();
                    // Id -1 marks a tag the server does not know yet. Names are not checked
                    // against existing tags, so the same name can be added twice.
                    examTag.setExamTagId(-1);
                    examTag.setExamTagName(newTag);
                    mSelectedVals.add(examTag);
                    // Only the selected side changed, so only its adapter is refreshed; the input
                    // is then cleared for the next name.
                    selectedTagAdapteer.notifyDataChanged();
                    toggleView();
                    edtTagName.setText("");
                }
                break;
        }
    }
}
