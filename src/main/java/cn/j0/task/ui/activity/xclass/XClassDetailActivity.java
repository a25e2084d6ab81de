/*
 * Loads one class session's timeline from GroupApi and lists its entries, choosing a row layout
 * and a binder from each entry's type string. The inner adapter holds the same list object as the
 * activity. A delete removes the entry from that list and then refreshes the adapter. The adapter
 * also keeps an edit flag, which the options menu toggles, and a single collected-row index, which
 * favorites set and deletes shift. Start-of-class rows open a share sheet whose link comes from
 * the server, and a completed share is posted back through the Handler callback so the platform
 * can be reported and any points earned shown in a toast.
 */
package cn.j0.task.ui.activity.xclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.xclass.Answer;
import cn.j0.task.dao.bean.xclass.AnswerRace;
import cn.j0.task.dao.bean.xclass.Attendance;
import cn.j0.task.dao.bean.xclass.Dot;
import cn.j0.task.dao.bean.xclass.EndClass;
import cn.j0.task.dao.bean.xclass.ExamMic;
import cn.j0.task.dao.bean.xclass.FavUser;
import cn.j0.task.dao.bean.xclass.Grab;
import cn.j0.task.dao.bean.xclass.Imgs;
import cn.j0.task.dao.bean.xclass.MicroCourse;
import cn.j0.task.dao.bean.xclass.RollName;
import cn.j0.task.dao.bean.xclass.StartClass;
import cn.j0.task.dao.bean.xclass.TimeLine;
import cn.j0.task.dao.bean.xclass.Writing;
import cn.j0.task.dao.bean.xclass.XclassTask;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.widgets.common.FlowLayout;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.SDCardUtil;
import cn.j0.task.utils.UIUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_xclass)
public class XClassDetailActivity extends BaseActivity implements Handler.Callback {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    /**
     * Timeline entries from the last successful load. The adapter is built with this same list
     * object, which is what lets a delete remove an entry here and have the list view show the
     * change after notifyDataSetChanged.
     */
    private List<cn.j0.task.dao.bean.xclass.TimeLine> timeLineList;
    /**
     * Sent with the detail request together with xclassId.
     */
    private String classId;
    /**
     * Keys the detail request, the share-link request and the share report. It is -1 when the
     * launching intent did not carry it.
     */
    private int xclassId;
    /**
     * Session name, used both as the toolbar title and as the title of the shared content.
     */
    private String name;
    /**
     * Filled from the same response as the timeline, next to it.
     */
    private ArrayList<Dot> dotList;

    /**
     * The logged-in user taken from Session. Its uuid goes with every request, and its teacher
     * flag decides whether rows show the collect control.
     */
    private User user;
    /**
     * Null until the first successful load. The menu code checks for this before reading or
     * toggling edit mode.
     */
    private XClassDetailAdapter adapter;
    /**
     * Shared by every ImageLoader call in this screen, including the cells of the board-writing
     * grid.
     */
    private DisplayImageOptions options;

    @Override
    protected void preOnCreate() {
        // These extras feed postOnCreate and every request made later. An intent without xclassId
        // leaves it at -1.
        classId = getIntent().getStringExtra("classId");
        xclassId = getIntent().getIntExtra("xclassId", -1);
        name = getIntent().getStringExtra("name");
        user = Session.getInstance().getCurrentUser();
        // RGB_565 uses two bytes per pixel instead of ARGB_8888's four, which halves bitmap memory
        // for covers and board images. Memory and disk caching let recycled rows show an image
        // again without fetching it.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // The toolbar title is the session name passed in the intent.
        setAppSupportActionBar(toolbar, name);
        asyncGetXClassDetail();
    }

    /**
     * Starts the spinner and fetches the timeline. Only a status of 200 builds the adapter; any
     * other status, or a transport error, leaves the list empty and shows a message.
     */
    private void asyncGetXClassDetail() {
        progressView.start();
        GroupApi.getInstance().getXClassDetail(classId, xclassId, user.getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                // Stopped before the status is checked, so the spinner ends on success and on
                // server-side failure alike.
                progressView.stop();
                int status = response.getInteger("status");
                if (status == 200) {
                    // The timeline and the dots are both parsed from this one response object.
                    timeLineList = TimeLine.timeLinesFromJsonObject(response);
                    dotList = TimeLine.dotsFromJsonObject(response);
                    // A new adapter is created on each successful load, so edit mode and the
                    // collected index start from their defaults again.
                    adapter = new XClassDetailAdapter(XClassDetailActivity.this, timeLineList);
                    listView.setAdapter(adapter);
                } else {
                    // The server's message is formatted together with the status code for the
                    // toast.
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                // Stops the spinner here as well, so a network failure does not leave it spinning.
                progressView.stop();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }


    /**
     * Asks for confirmation, then deletes one timeline entry on the server. The id and the type
     * string together name the record. The position is the row index captured when that row was
     * last bound, and on success it is used to drop the same index from the local list.
     */
    private void asyncXclassDelete(final String id, final String type, final int position) {
        new MaterialDialog.Builder(this)
                .title(R.string.delete_title)
                .content(R.string.delete_hiht)
                .positiveText(R.string.sure)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                     @Override
                     public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                         // The loading dialog covers only the network call. It is opened after the
                         // user confirms and closed on both callback paths.
                         showLoadingDialog();
                         GroupApi.getInstance().xclassDelete(id, type, user.getUuid(), new FastJsonCallback(XClassDetailActivity.this) {
                             @Override
                             public void success(JSONObject response) {
                                 closeLoadingDialog();

                                 int status = response.getInteger("status");
                                 if (status == 200) {
                                     // Keeps the collected mark on the same entry after the list
                                     // shrinks. For example, with collectedPosition 5, deleting
                                     // row 3 makes it 4 and deleting row 5 clears it to -1;
                                     // deleting row 7 leaves it at 5.
                                     if (adapter.collectedPosition == position) adapter.collectedPosition = -1;
                                     else if (adapter.collectedPosition > position) adapter.collectedPosition--;
                                     // Removing from timeLineList is enough only because the
                                     // adapter was built with this same list object; the refresh
                                     // then rebinds rows so their captured positions match again.
                                     timeLineList.remove(position);
                                     adapter.notifyDataSetChanged();
                                 } else {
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
                })
                .show();
    }

    /**
     * Adds an entry to the user's favorites on the server. The type string is "mic" for
     * microcourse rows and "exam" for exam rows. On success, only the adapter's local collected
     * index changes.
     */
    private void asyncXclassFav(int id, String type, final int position) {
        showLoadingDialog();
        GroupApi.getInstance().xclassFav(id, type, user.getUuid(), new FastJsonCallback(XClassDetailActivity.this) {
            @Override
            public void success(JSONObject response) {
                closeLoadingDialog();
                int status = response.getInteger("status");
                if (status == 200) {
                    // Marks only this row as collected. The mark lives in the adapter's single
                    // index, so favoriting a second row moves the mark there, and a later load
                    // creates a new adapter with no mark.
                    adapter.setCollectedPosition(position);
                } else {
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
     * Fetches the share path for this session from the server and opens the share sheet with a
     * link built from it.
     */
    private void shareXclass() {
        showLoadingDialog();
        GroupApi.getInstance().getXlassShareToUrl(xclassId, user.getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                closeLoadingDialog();
                // This callback reads toUrl without checking the status field first.
                String toUrl = response.getString("toUrl");
                // The server returns only the final path segment. It is appended to a fixed base,
                // and the resulting link is used both as the title link and as the content link.
                showShare("http://www.share-host.example/share/" + toUrl);
            }

            @Override
            public void error(Throwable error) {
                closeLoadingDialog();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    /**
     * Configures and shows the share sheet for the session. A completed share leads on to
     * handleMessage and shared.
     */
    private void showShare(String shareText) {
        String packageName = getPackageName();
        // The share sheet takes a local image path, so the launcher icon is written once as a PNG
        // under the app's folder on external storage. Later shares reuse that file.
        String imgPath = SDCardUtil.getInstance(this).path("/J0/Task/") + "app_logo.png";
        if (!new File(imgPath).exists()) {
            Bitmap img_thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_j0task);
            ImageUtil.getInstance(this).savePicToSDCard(img_thumb, Bitmap.CompressFormat.PNG, new File(imgPath));
        }

        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

// 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher_j0task, getString(R.string.app_name));

// title标题
        oks.setTitle(name);
// titleUrl是标题的网络链接
        oks.setTitleUrl(shareText);
// text是分享文本
        oks.setText(getString(R.string.xclass_share_text));
// imagePath是图片的本地路径
        oks.setImagePath(imgPath);//确保SDcard下面存在此张图片
// url是分享的链接
        oks.setUrl(shareText);

        // Only completion triggers follow-up work; errors and cancels do nothing.
        oks.setCallback(new PlatformActionListener() {
            public void onError(Platform plat, int action, Throwable t) {

            }

            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                // The platform object travels in msg.obj, and handleMessage casts it back to read
                // its name.
                Message msg = Message.obtain();
                msg.obj = plat;
//                发送消息到UI线程
                UIHandler.sendMessage(msg, XClassDetailActivity.this);
            }

            public void onCancel(Platform plat, int action) {

            }
        });
        // Shows the sheet attached to this activity; the chosen platform then calls back into the
        // listener above.
        oks.show(this);
    }

    /**
     * Receives the message posted after a completed share, takes the platform from msg.obj and
     * reports its name to the server.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Platform plat = (Platform) msg.obj;
        String platName = plat.getName();
        shared(platName);
        return false;
    }

    /**
     * Tells the server which platform the session was shared to. A points toast appears only when
     * the server grants more than zero points. This callback overrides only success.
     */
    private void shared(final String sharedPlatform) {
        GroupApi.getInstance().shared(xclassId, sharedPlatform, user.getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                // The base handling runs before the status is read here.
                super.success(response);
                int status = response.getInteger("status");
                if (status == 200) {
                    // getIntValue gives 0 when the field is absent, so a missing thisPoint shows
                    // the plain success toast. For example, thisPoint 5 shows the points message
                    // with 5 in it.
                    int thisPoint = response.getIntValue("thisPoint");
                    if (thisPoint > 0) {
                        showToastText("分享成功,获得" + thisPoint + "积分!");
                    } else {
                        showToastText("分享成功!");
                    }
                } else {
                    // A non-200 status shows the server's message, formatted together with the
                    // code.
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }
        });
    }

    /**
     * Rebuilt each time invalidateOptionsMenu runs. The single item reads cancel while edit mode
     * is on and edit otherwise, including before the list has loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        MenuItem menuItem = menu.findItem(R.id.action_menu);
        if (adapter == null) {
            menuItem.setTitle(R.string.edit);
        } else {
            if (adapter.getEditModel()) {
                menuItem.setTitle(R.string.cancel);
            } else {
                menuItem.setTitle(R.string.edit);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home case returns at once. The edit case has no return, so it falls out of the
        // switch to the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                backtoActivity();
                return true;

            case R.id.action_menu:
                // Ignored until the list has loaded. After the flag flips, the refresh shows or
                // hides delete icons through handleBase, and invalidateOptionsMenu reruns
                // onCreateOptionsMenu so the item title swaps.
                if (adapter != null) {
                    adapter.setEditModel(!adapter.getEditModel());
                    adapter.notifyDataSetChanged();
                    invalidateOptionsMenu();
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Views common to every row layout. fillBaseDetailHolder sets them for each holder subtype,
     * and handleBase uses imgViewDel on every bind.
     */
    private static class DetailHolderBase {
        ImageView imgViewType;
        TextView txtStartDateTime;
        TextView txtTitle;
        ImageView imgViewDel;
    }

    /**
     * Binds timeline entries to nine row kinds. It shares its list with the activity, keeps the
     * edit flag that controls delete icons, and keeps one collected row index that overrides the
     * server's favorite data for that row.
     */
    class XClassDetailAdapter extends BaseAdapter {
        /**
         * Values 0 to 8 also serve as ListView view types, so each must stay below
         * getViewTypeCount. TYPE_INVALID equals Adapter.IGNORE_ITEM_VIEW_TYPE, which keeps rows of
         * that type out of view recycling.
         */
        private static final int TYPE_TASK = 0;  //课堂任务
        private static final int TYPE_STARTCLASS = 1; //上课
        private static final int TYPE_MIRCOCOURSE = 2; //微课录制
        private static final int TYPE_GRAB = 3; //抢答
        private static final int TYPE_WRITING = 4; //板书保存
        private static final int TYPE_ROLL = 5; //点名
        private static final int TYPE_EXAM = 6; //出题
        private static final int TYPE_ENDCLASS = 7; //下课
        private static final int TYPE_EXAMMIC = 8; //答案
        private static final int TYPE_INVALID = -1;

        /**
         * Must be greater than the largest type in use, 8. ListView sizes its recycle pools from
         * this count.
         */
        private static final int TYPE_COUNT = 10;

        private LayoutInflater mInflater;
        private List<cn.j0.task.dao.bean.xclass.TimeLine> mList;

        /**
         * When true, handleBase shows the delete icon on every row except the first and the last.
         */
        private boolean isEditModel = false;

        /**
         * Index of the row marked collected since the last load, or -1 for none. asyncXclassDelete
         * shifts it when a row is removed.
         */
        private int collectedPosition = -1;

        public XClassDetailAdapter(Context context, List<cn.j0.task.dao.bean.xclass.TimeLine> list) {
            mList = list;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list that the rows read from. Deletes act on the activity's timeLineList,
         * so a delete shows on screen only while the two are the same object.
         */
        public void reloadData(List<cn.j0.task.dao.bean.xclass.TimeLine> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        /**
         * Changes only the flag. The caller must call notifyDataSetChanged for visible rows to
         * show or hide their delete icons.
         */
        public void setEditModel(boolean isEditModel) {
            this.isEditModel = isEditModel;
        }

        public boolean getEditModel() {
            return this.isEditModel;
        }

        /**
         * Sets the mark and refreshes in one step, so the collected icon and text show right away.
         */
        public void setCollectedPosition(int position) {
            collectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can be given the adapter before any
            // data exists.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position < getCount() && position >= 0)
                return mList.get(position);
            return null;
        }

        /**
         * Maps an entry's type string to a view type. For example, "roll" gives 5 and "examMic"
         * gives 8. An unknown string, a null type, or a null entry or list all give TYPE_INVALID:
         * the first falls through the chained ternaries, and the others throw into the catch.
         */
        @Override
        public int getItemViewType(int position) {
            int result = TYPE_INVALID;
            try {
                // Covers a position past the end, which is possible while the list is changing.
                if (position >= mList.size()) return result;
                cn.j0.task.dao.bean.xclass.TimeLine item = mList.get(position);
                String type = item.getType();
                result = type.equals("task") ? 
                		TYPE_TASK : type.equals("start") ? TYPE_STARTCLASS : 
                			type.equals("record") ? TYPE_MIRCOCOURSE : type.equals("grab") ? TYPE_GRAB : 
                				type.equals("writing") ? TYPE_WRITING : type.equals("roll") ? TYPE_ROLL : 
                					type.equals("exam") ? TYPE_EXAM : type.equals("end") ? TYPE_ENDCLASS : 
                						type.equals("examMic") ? TYPE_EXAMMIC : result;
            } catch (Exception ex) {
                // Any failure while reading the entry falls back to the ignore type instead of
                // crashing layout.
                ex.printStackTrace();
                result = TYPE_INVALID;
            }
            return result;
        }

        @Override
        public int getViewTypeCount() {
            // Counts the view-type pools; TYPE_INVALID rows are not recycled.
            return TYPE_COUNT;
        }

        /**
         * Creates a new row and holder only when there is nothing to recycle; otherwise it takes
         * the holder from the recycled view's tag. It then runs handleBase and the binder for this
         * type. Any exception is logged, and the row falls back to the given view or a blank one,
         * so one bad entry does not break the whole list.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                int type = getItemViewType(position);
                DetailHolderBase holder = null;
                // ListView passes back only views of the same type, so a recycled row's tag holds
                // the holder subtype that the casts below expect. The null-inflater check leaves
                // holder null, as does an invalid type.
                if (null == convertView && null != mInflater) {
                    if (type == TYPE_TASK) {
                        // Each layout is inflated with attachToRoot false so that the ListView
                        // adds the row itself while the parent's layout params still apply.
                        convertView = mInflater.inflate(R.layout.list_xclass_detail_task_item, parent, false);
                        holder = new TaskHolder();
                        convertView.setTag(holder);
                        fillTaskHolder((TaskHolder) holder, convertView);
                    } else if (type == TYPE_STARTCLASS) {
                        convertView = mInflater.inflate(R.layout.list_xclass_detail_startclass_item, parent, false);
                        holder = new StartClassHolder();
                        convertView.setTag(holder);
                        fillStartClassHolder((StartClassHolder) holder, convertView);
                    } else if (type == TYPE_MIRCOCOURSE) {
                        convertView = mInflater.inflate(R.layout.list_xclass_detail_microcourse_item, parent, false);
                        holder = new MicroCourseHolder();
                        convertView.setTag(holder);
                        fillMicroCourseHolder((MicroCourseHolder) holder, convertView);
                    } else if (type == TYPE_GRAB) {
                        convertView = mInflater.inflate(R.layout.list_xclass_detail_grab_item, parent, false);
                        holder = new GrabHolder();
                        convertView.setTag(holder);
                        fillGrabHolder((GrabHolder) holder, convertView);
                    } else if (type == TYPE_WRITING) {
                        convertView = mInflater.inflate(R.layout.list_xclass_detail_writing_item, parent, false);
                        holder = new WritingHolder();
                        convertView.setTag(holder);
                        fillWritingHolder((WritingHolder) holder, convertView);
                    } else if (type == TYPE_ROLL) {
                        convertView = mInflater.inflate(R.layout.list_xclass_detail_roll_item, parent, false);
                        holder = new RollHolder();
                        convertView.setTag(holder);
                        fillRollHolder((RollHolder) holder, convertView);
                    } else if (type == TYPE_EXAM) {
                        convertView = mInflater.inflate(R.layout.list_xclass_detail_exam_item, parent, false);
                        holder = new ExamHolder();
                        convertView.setTag(holder);
                        fillExamHolder((ExamHolder) holder, convertView);
                    } else if (type == TYPE_ENDCLASS) {
                        convertView = mInflater.inflate(R.layout.list_xclass_detail_endclass_item, parent, false);
                        holder = new EndClassHolder();
                        convertView.setTag(holder);
                        fillEndClassHolder((EndClassHolder) holder, convertView);
                    } else if (type == TYPE_EXAMMIC) {
                        // Exam-answer rows use the microcourse row layout; fillExamMicHolder looks
                        // up only the base views and the cover.
                        convertView = mInflater.inflate(R.layout.list_xclass_detail_microcourse_item, parent, false);
                        holder = new ExamMicHolder();
                        convertView.setTag(holder);
                        fillExamMicHolder((ExamMicHolder) holder, convertView);
                    }
                } else {
                    // Reached for recycled rows, and also when the inflater is null, in which case
                    // convertView may still be null and the next call throws into the catch below.
                    holder = (DetailHolderBase) convertView.getTag();
                }
                // Rows of an unknown type skip binding, because handleBase would fail on their
                // null holder. They get the passed view or an empty View instead.
                if (type == TYPE_INVALID) return convertView != null ? convertView : new View(parent.getContext());

                cn.j0.task.dao.bean.xclass.TimeLine item = mList.get(position);

                // Runs before the type binder for every kind, so the delete icon always matches
                // the current edit mode and row position.
                handleBase(holder, position);
                if (type == TYPE_TASK) {
                    // The binders read the sub-object for this type. If that sub-object is null,
                    // the bind throws into the catch, and the row keeps whatever it showed before.
                    handleTask((TaskHolder)holder, item.getXclassTask(), position);
                } else if (type == TYPE_STARTCLASS) {
                    handleStartClass((StartClassHolder) holder, item.getStartClass());
                } else if (type == TYPE_MIRCOCOURSE) {
                    handleMicroCourse((MicroCourseHolder)holder, item.getMicroCourse(), position);
                } else if (type == TYPE_GRAB) {
                    handleGrab((GrabHolder)holder, item.getAnswerRace(), position);
                } else if (type == TYPE_WRITING) {
                    handleWriting((WritingHolder)holder, item.getWriting(), position);
                } else if (type == TYPE_ROLL) {
                    handleRoll((RollHolder)holder, item.getRollName(), position);
                } else if (type == TYPE_EXAM) {
                    handleExam((ExamHolder)holder, item.getAnswer(), position);
                } else if (type == TYPE_ENDCLASS) {
                    handleEndClass((EndClassHolder)holder, item.getEndClass());
                } else if(type == TYPE_EXAMMIC) {
                    handleExamMic((ExamMicHolder)holder, item.getExamMic(), position);
                }
            } catch (Exception ex) {
                // A failed bind is only logged. Returning the existing view keeps the list
                // scrolling, even if that view still shows an older entry.
                ex.printStackTrace();
                try {
                    return convertView != null ? convertView : new View(parent.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

        /**
         * The first and last rows are always the start and end of class in practice, and never
         * show a delete icon. For example, with 6 entries in edit mode, rows 1 to 4 show the icon
         * and rows 0 and 5 do not.
         */
        public void handleBase(DetailHolderBase holder, int position) {
            if (isEditModel) {
                if (position != 0 && position != mList.size() - 1) {
                    holder.imgViewDel.setVisibility(View.VISIBLE);
                } else {
                    holder.imgViewDel.setVisibility(View.GONE);
                }
            } else {
                holder.imgViewDel.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the task text and remark with the elapsed time. Its delete sends the task id with
         * type "task".
         */
        private void handleTask(TaskHolder holder, final XclassTask xclassTask, final int position) {
            holder.imgViewType.setImageResource(R.drawable.ic_xclass_xclasstask);
            holder.txtStartDateTime.setText(getStartSec(xclassTask.getStartSec()));
            holder.txtTitle.setText(R.string.xclass_task);
            holder.txtTaskContent.setText(xclassTask.getTaskContent());
            holder.txtRemark.setText(xclassTask.getRemark());

            holder.imgViewDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric task id is sent as text, because every delete request takes a
                    // string id.
                    asyncXclassDelete(String.valueOf(xclassTask.getTaskId()), "task", position);
                }
            });
        }

        /**
         * Fills the teacher, class, subject and classroom names. Only this row kind carries the
         * share button.
         */
        private void handleStartClass(StartClassHolder holder, StartClass startClass) {
            holder.imgViewType.setImageResource(R.drawable.ic_xclass_start);
            holder.txtStartDateTime.setText(getStartSec(startClass.getStartSec()));
            holder.txtTitle.setText(R.string.start_class);
            holder.txtTeacher.setText(startClass.getNickname());
            holder.txtClass.setText(startClass.getClassName());
            holder.txtSubject.setText(startClass.getSubjectName());
            holder.txtClassroom.setText(startClass.getXclassName());
            // Every start row shares the same session, because shareXclass uses the activity's
            // xclassId rather than data from this entry.
            holder.llytShareClass.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareXclass();
                }
            });
        }

        /**
         * Shows the microcourse cover with its collect state for students. Tapping the cover opens
         * the recording through the entry itself, and delete sends the record id with type "mic".
         */
        private void handleMicroCourse(MicroCourseHolder holder, final MicroCourse microCourse, final int position) {
            holder.imgViewType.setImageResource(R.drawable.ic_xclass_microcrourse);
            holder.txtStartDateTime.setText(getStartSec(microCourse.getStartSec()));
            holder.txtTitle.setText(R.string.record_micro);

            // Teachers never see the collect control; for them the block is hidden and no collect
            // listener is set.
            if (!user.isTeacher()) {
                holder.llytCollect.setVisibility(View.VISIBLE);
                // Cleared first because a recycled row may still hold the listener of a different,
                // uncollected entry. A collected row ends up with no listener, so it cannot be
                // favorited twice.
                holder.llytCollect.setOnClickListener(null);
                // The local collected index wins. Otherwise the row counts as collected when any
                // FavUser uuid equals the current user's uuid.
                if (position == collectedPosition) {
                    holder.imgViewCollect.setImageResource(R.drawable.ic_xclass_collected);
                    holder.txtCollect.setText(R.string.collected);
                } else if (microCourse.getFavUserList() != null && !microCourse.getFavUserList().isEmpty()) {
                    boolean isCollected = false;
                    for (FavUser favUser : microCourse.getFavUserList()) {
                        if (favUser.getUuid().equals(user.getUuid())) {
                            isCollected = true;
                            break;
                        }
                    }
                    if (isCollected) {
                        holder.imgViewCollect.setImageResource(R.drawable.ic_xclass_collected);
                        holder.txtCollect.setText(R.string.collected);
                    } else {
                        holder.imgViewCollect.setImageResource(R.drawable.ic_xclass_no_collected);
                        holder.txtCollect.setText(R.string.collect);
                        holder.llytCollect.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Favoriting uses the item microcourse id, while deleting this row
                                // uses the record id.
                                asyncXclassFav(microCourse.getItemMicrocourseId(), "mic", position);
                            }
                        });
                    }
                } else {
                    holder.imgViewCollect.setImageResource(R.drawable.ic_xclass_no_collected);
                    holder.txtCollect.setText(R.string.collect);
                    holder.llytCollect.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            asyncXclassFav(microCourse.getItemMicrocourseId(), "mic", position);
                        }
                    });
                }
            } else {
                holder.llytCollect.setVisibility(View.GONE);
            }

            // Covers go through the shared cached options. Recycled ImageViews get the new URL, so
            // the image shown follows the bound entry.
            ImageLoader.getInstance().displayImage(microCourse.getCoverImg(), holder.imgViewCover, options);

            holder.imgViewDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    asyncXclassDelete(String.valueOf(microCourse.getXclassRecordId()), "mic", position);
                }
            });

            holder.imgViewCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry opens its own viewer, given this activity as context.
                    microCourse.viewOnline(XClassDetailActivity.this);
                }
            });
        }

        /**
         * Lists the students who raised a hand and those who grabbed the question as chips in two
         * flow layouts. Delete sends the grab id with type "grab".
         */
        private void handleGrab(GrabHolder holder, final AnswerRace answerRace, final int position) {
            holder.imgViewType.setImageResource(R.drawable.ic_xclass_grab);
            holder.txtStartDateTime.setText(getStartSec(answerRace.getStartSec()));
            holder.txtTitle.setText(R.string.grab);

            // The same list feeds both sections. Every entry counts as a raised hand, but only
            // entries with grabStatus 1 count as grabbed.
            List<Grab> grabList = answerRace.getGrabList();

            // Each flow layout is cleared first, so binding the same or a recycled view again
            // does not append the header and names a second time.
            holder.fwytRaiseHand.removeAllViews();
            if (holder.fwytRaiseHand.getChildCount() == 0) {
                holder.fwytRaiseHand.addView(getStyleTextView(getString(R.string.put_up_stu), R.drawable.bg_xclass_roll_red_title, Color.WHITE));
                // Each section starts with a title chip, then adds one chip per name, or a single
                // placeholder chip when the list is null or empty.
                if (grabList == null || grabList.isEmpty()) {
                    holder.fwytRaiseHand.addView(getStyleTextView("无", R.drawable.bg_xclass_roll_late, Color.BLACK));
                } else {
                    for (Grab grab : grabList) {
                        holder.fwytRaiseHand.addView(getStyleTextView(grab.getNickname(), R.drawable.bg_xclass_roll_late, Color.BLACK));
                    }
                }
            }

            holder.fwytGrab.removeAllViews();
            if (holder.fwytGrab.getChildCount() == 0) {
                holder.fwytGrab.addView(getStyleTextView(getString(R.string.grabed_stu), R.drawable.bg_xclass_roll_red_title, Color.WHITE));

                if (grabList == null || grabList.isEmpty()) {
                    holder.fwytGrab.addView(getStyleTextView("无", R.drawable.bg_xclass_roll_late, Color.BLACK));
                } else {
                    // If the list has entries but none with grabStatus 1, a placeholder is still
                    // added, so the section never shows its title chip alone.
                    boolean hasGrabStu = false;
                    for (Grab grab : grabList) {
                        if (grab.getGrabStatus() == 1) {
                            hasGrabStu = true;
                            holder.fwytGrab.addView(getStyleTextView(grab.getNickname(), R.drawable.bg_xclass_roll_late, Color.BLACK));
                        }
                    }
                    if (!hasGrabStu) {
                        holder.fwytGrab.addView(getStyleTextView("无", R.drawable.bg_xclass_roll_late, Color.BLACK));
                    }
                }
            }

            holder.imgViewDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grab record is deleted by its id, turned into a string.
                    asyncXclassDelete(String.valueOf(answerRace.getXclassGrabId()), "grab", position);
                }
            });
        }

        /**
         * Titles the row by how the board writing was saved and shows the saved images in the
         * nine-cell grid. Delete uses the start datetime as the id, with type "writing".
         */
        private void handleWriting(WritingHolder holder, final Writing writing, final int position) {
            holder.imgViewType.setImageResource(R.drawable.ic_xclass_writing);
            holder.txtStartDateTime.setText(getStartSec(writing.getStartSec()));

            if (writing.getImgsList() != null && !writing.getImgsList().isEmpty()) {
                // The kind of save is read from the first image only. writingType 0 puts that
                // image's screen number in the title, 1 gives the end-of-class automatic save
                // text, and any other value, like an empty list, gives the no-writing title and
                // hides the grid.
                if (writing.getImgsList().get(0).getWritingType() == 0) {
                    holder.txtTitle.setText("手动保存第" + writing.getImgsList().get(0).getScreenNum() + "屏的板书");
                    holder.nineGridlayout.setVisibility(View.VISIBLE);
                    handlerWritingImage(holder, writing.getImgsList());
                } else if (writing.getImgsList().get(0).getWritingType() == 1) {
                    holder.txtTitle.setText("自动保存下课时所有黑板上的板书");
                    holder.nineGridlayout.setVisibility(View.VISIBLE);
                    handlerWritingImage(holder, writing.getImgsList());
                } else {
                    holder.txtTitle.setText("无板书");
                    holder.nineGridlayout.setVisibility(View.GONE);
                }
            } else {
                holder.txtTitle.setText("无板书");
                holder.nineGridlayout.setVisibility(View.GONE);
            }

            holder.imgViewDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing entries are removed by their start datetime, turned into a string,
                    // rather than by a numeric id.
                    asyncXclassDelete(String.valueOf(writing.getStartDatetime()), "writing", position);
                }
            });
        }

        /**
         * A new grid adapter is built on every bind, so a recycled grid always shows this entry's
         * images. A tapped cell opens the image viewer with that cell's src.
         */
        private void handlerWritingImage(final WritingHolder holder, final List<Imgs> list) {
            WritingImgsAdapter adapter = new WritingImgsAdapter(XClassDetailActivity.this, list);
            holder.nineGridlayout.setAdapter(adapter);
            holder.nineGridlayout.setOnItemClickListerner(new NineGridlayout.OnItemClickListerner() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(XClassDetailActivity.this, InfoImageActivity.class);
                    // The grid position indexes the same list passed to the adapter, so a cell and
                    // its opened image stay paired.
                    intent.putExtra("imageUrl", list.get(position).getSrc());
                    startActivity(intent);
                }
            });
        }

        /**
         * Shows the late and absent students as chip rows under colored title chips. Delete sends
         * the roll id with type "roll".
         */
        private void handleRoll(RollHolder holder, final RollName rollName, final int position) {
            holder.imgViewType.setImageResource(R.drawable.ic_xclass_roll);
            holder.txtStartDateTime.setText(getStartSec(rollName.getStartSec()));
            holder.txtTitle.setText(R.string.roll);

            // Same rule as the grab section. The late and absent layouts are each cleared and then
            // filled while they have no children.
            holder.fwytLate.removeAllViews();
            if (holder.fwytLate.getChildCount() == 0) {
                // Each list is read inside its own block; a null list is treated like an empty one
                // and shows the placeholder chip.
                List<Attendance> lateList = rollName.getLateList();
                holder.fwytLate.addView(getStyleTextView(getString(R.string.late_list), R.drawable.bg_xclass_roll_yellow_title, Color.WHITE));
                if (lateList == null || lateList.isEmpty()) {
                    holder.fwytLate.addView(getStyleTextView("无", R.drawable.bg_xclass_roll_late, Color.BLACK));
                } else {
                    for (Attendance attendance : lateList) {
                        holder.fwytLate.addView(getStyleTextView(attendance.getNickname(), R.drawable.bg_xclass_roll_late, Color.BLACK));
                    }
                }
            }

            holder.fwytAbsent.removeAllViews();
            if (holder.fwytAbsent.getChildCount() == 0) {
                List<Attendance> absentList = rollName.getAbsentList();
                // Absent uses a red title chip and late a yellow one; the name chips share one
                // style.
                holder.fwytAbsent.addView(getStyleTextView(getString(R.string.absent_list), R.drawable.bg_xclass_roll_red_title, Color.WHITE));
                if (absentList == null || absentList.isEmpty()) {
                    holder.fwytAbsent.addView(getStyleTextView("无", R.drawable.bg_xclass_roll_late, Color.BLACK));
                } else {
                    for (Attendance attendance : absentList) {
                        holder.fwytAbsent.addView(getStyleTextView(attendance.getNickname(), R.drawable.bg_xclass_roll_late, Color.BLACK));
                    }
                }
            }

            holder.imgViewDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    asyncXclassDelete(String.valueOf(rollName.getRollId()), "roll", position);
                }
            });
        }

        /**
         * Shows the exam image, the correct answer and the collect state for students. The image
         * opens full-screen, the statistics link opens AnswerStatisticsActivity with the whole
         * Answer, and delete sends the exam id with type "exam".
         */
        private void handleExam(ExamHolder holder, final Answer answer, final int position) {
            holder.imgViewType.setImageResource(R.drawable.ic_xclass_exam);
            holder.txtStartDateTime.setText(getStartSec(answer.getStartSec()));
            holder.txtTitle.setText(R.string.start_exam);

            if (!user.isTeacher()) {
                holder.llytCollect.setVisibility(View.VISIBLE);
                // Cleared first for the same reason as in the microcourse rows: a recycled row may
                // carry another entry's favorite listener.
                holder.llytCollect.setOnClickListener(null);
                if (position == collectedPosition) {
                    holder.imgViewCollect.setImageResource(R.drawable.ic_xclass_collected);
                    holder.txtCollect.setText(R.string.collected);
                } else if (answer.getFavUserList() != null && !answer.getFavUserList().isEmpty()) {
                    boolean isCollected = false;
                    for (FavUser favUser : answer.getFavUserList()) {
                        if (favUser.getUuid().equals(user.getUuid())) {
                            isCollected = true;
                            break;
                        }
                    }
                    if (isCollected) {
                        holder.imgViewCollect.setImageResource(R.drawable.ic_xclass_collected);
                        holder.txtCollect.setText(R.string.collected);
                    } else {
                        holder.imgViewCollect.setImageResource(R.drawable.ic_xclass_no_collected);
                        holder.txtCollect.setText(R.string.collect);
                        holder.llytCollect.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Favoriting uses the item exam id, while deleting this row uses
                                // xclassExamId.
                                asyncXclassFav(answer.getItemExamId(), "exam", position);
                            }
                        });
                    }
                } else {
                    holder.imgViewCollect.setImageResource(R.drawable.ic_xclass_no_collected);
                    holder.txtCollect.setText(R.string.collect);
                    holder.llytCollect.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            asyncXclassFav(answer.getItemExamId(), "exam", position);
                        }
                    });
                }
            } else {
                holder.llytCollect.setVisibility(View.GONE);
            }

            // Shows the answer text as the entry provides it.
            holder.txtCorrent.setText(answer.getAnswer());
            ImageLoader.getInstance().displayImage(answer.getExamImg(), holder.imgViewCover, options);
            holder.imgViewCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(XClassDetailActivity.this, InfoImageActivity.class);
                    // The same URL that the cover loads is handed to the viewer, so the full view
                    // matches the thumbnail.
                    intent.putExtra("imageUrl", answer.getExamImg());
                    startActivity(intent);
                }
            });
            holder.imgViewDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    asyncXclassDelete(String.valueOf(answer.getXclassExamId()), "exam", position);
                }
            });

            holder.txtAnswerStatistics.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The Answer is passed whole through the bundle, so it must stay Serializable.
                    bundle.putSerializable("answer", answer);
                    gotoActivity(AnswerStatisticsActivity.class, bundle);
                }
            });
        }

        /**
         * Fills the end-of-class summary counters. The elapsed time is shown twice, in the common
         * header and in txtStartSec.
         */
        private void handleEndClass(EndClassHolder holder, EndClass endClass) {
            holder.imgViewType.setImageResource(R.drawable.ic_xclass_end);
            holder.txtStartDateTime.setText(getStartSec(endClass.getStartSec()));
            holder.txtTitle.setText(R.string.end_class);
            holder.txtExamNum.setText(String.valueOf(endClass.getExam()));
            holder.txtExamMicNum.setText(String.valueOf(endClass.getExamMic()));
            holder.txtRecordNum.setText(String.valueOf(endClass.getRecord()));
            holder.txtWritingNum.setText(String.valueOf(endClass.getWriting()));
            holder.txtTaskNum.setText(String.valueOf(endClass.getTask()));
            holder.txtAbsentNum.setText(String.valueOf(endClass.getAbsent()));
            holder.txtLateNum.setText(String.valueOf(endClass.getLate()));
            holder.txtStartSec.setText(getStartSec(endClass.getStartSec()));
        }

        /**
         * Shows the answer-question cover. Tapping it opens the entry's own viewer, and delete
         * sends the record id with type "mic", the same type that microcourse rows use.
         */
        private void handleExamMic(ExamMicHolder holder, final ExamMic examMic, final int position)  {
            holder.imgViewType.setImageResource(R.drawable.ic_xclass_exammic);
            holder.txtStartDateTime.setText(getStartSec(examMic.getStartSec()));
            holder.txtTitle.setText(R.string.answer_exam);

            ImageLoader.getInstance().displayImage(examMic.getExamSrc(), holder.imgViewCover, options);

            holder.imgViewCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    examMic.viewOnline(XClassDetailActivity.this);
                }
            });

            holder.imgViewDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    asyncXclassDelete(String.valueOf(examMic.getXclassRecordId()), "mic", position);
                }
            });
        }

        /**
         * Every row layout must define these four ids. A missing one leaves its field null, and
         * the later bind then fails into getView's catch.
         */
        private void fillBaseDetailHolder(DetailHolderBase holder, View convertView) {
            holder.imgViewType = (ImageView) convertView.findViewById(R.id.imgViewType);
            holder.txtStartDateTime = (TextView) convertView.findViewById(R.id.txtStartDateTime);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.imgViewDel = (ImageView) convertView.findViewById(R.id.imgViewDel);
        }

        /**
         * Each fill method runs the base lookup first, then finds the views specific to its
         * layout. Each runs once, when a row is inflated, and the holder is kept in the view's
         * tag.
         */
        private void fillTaskHolder(TaskHolder holder, View convertView) {
            fillBaseDetailHolder(holder, convertView);
            holder.txtTaskContent = (TextView) convertView.findViewById(R.id.txtTaskContent);
            holder.txtRemark = (TextView) convertView.findViewById(R.id.txtRemark);
        }

        private void fillStartClassHolder(StartClassHolder holder, View convertView) {
            fillBaseDetailHolder(holder, convertView);
            holder.txtTeacher= (TextView) convertView.findViewById(R.id.txtTeacher);
            holder.txtClass = (TextView) convertView.findViewById(R.id.txtClass);
            holder.txtSubject = (TextView) convertView.findViewById(R.id.txtSubject);
            holder.txtClassroom = (TextView) convertView.findViewById(R.id.txtClassroom);
            holder.llytShareClass = (LinearLayout) convertView.findViewById(R.id.llytShareClass);
        }

        /**
         * The collect views are looked up even for teachers; handleMicroCourse hides them on each
         * bind in that case.
         */
        private void fillMicroCourseHolder(MicroCourseHolder holder, View convertView) {
            fillBaseDetailHolder(holder, convertView);
            holder.imgViewCover = (ImageView) convertView.findViewById(R.id.imgViewCover);
            holder.llytCollect = (LinearLayout) convertView.findViewById(R.id.llytCollect);
            holder.imgViewCollect = (ImageView) convertView.findViewById(R.id.imgViewCollect);
            holder.txtCollect = (TextView) convertView.findViewById(R.id.txtCollect);
        }

        private void fillGrabHolder(GrabHolder holder, View convertView) {
            fillBaseDetailHolder(holder, convertView);
            holder.fwytRaiseHand = (FlowLayout) convertView.findViewById(R.id.fwytRaiseHand);
            holder.fwytGrab = (FlowLayout) convertView.findViewById(R.id.fwytGrab);
        }

        private void fillWritingHolder(WritingHolder holder, View convertView) {
            fillBaseDetailHolder(holder, convertView);
            holder.nineGridlayout = (NineGridlayout) convertView.findViewById(R.id.nineGridlayout);
        }

        private void fillRollHolder(RollHolder holder, View convertView) {
            fillBaseDetailHolder(holder, convertView);
            holder.fwytLate = (FlowLayout) convertView.findViewById(R.id.fwytLate);
            holder.fwytAbsent = (FlowLayout) convertView.findViewById(R.id.fwytAbsent);
        }

        /**
         * The exam layout carries its own collect block with the same ids as the microcourse one,
         * so both binders treat it the same way.
         */
        private void fillExamHolder(ExamHolder holder, View convertView) {
            fillBaseDetailHolder(holder, convertView);
            holder.imgViewCover = (ImageView) convertView.findViewById(R.id.imgViewCover);
            holder.txtCorrent = (TextView) convertView.findViewById(R.id.txtCorrent);
            holder.txtAnswerStatistics = (TextView) convertView.findViewById(R.id.txtAnswerStatistics);
            holder.llytCollect = (LinearLayout) convertView.findViewById(R.id.llytCollect);
            holder.imgViewCollect = (ImageView) convertView.findViewById(R.id.imgViewCollect);
            holder.txtCollect = (TextView) convertView.findViewById(R.id.txtCollect);
        }

        private void fillEndClassHolder(EndClassHolder holder, View convertView) {
            fillBaseDetailHolder(holder, convertView);
            holder.txtExamNum = (TextView) convertView.findViewById(R.id.txtExamNum);
            holder.txtExamMicNum = (TextView) convertView.findViewById(R.id.txtExamMicNum);
            holder.txtRecordNum = (TextView) convertView.findViewById(R.id.txtRecordNum);
            holder.txtWritingNum = (TextView) convertView.findViewById(R.id.txtWritingNum);
            holder.txtTaskNum = (TextView) convertView.findViewById(R.id.txtTaskNum);
            holder.txtAbsentNum = (TextView) convertView.findViewById(R.id.txtAbsentNum);
            holder.txtLateNum = (TextView) convertView.findViewById(R.id.txtLateNum);
            holder.txtStartSec = (TextView) convertView.findViewById(R.id.txtStartSec);
        }

        /**
         * Only the base views and the cover are looked up for exam-answer rows, even though they
         * inflate the microcourse layout.
         */
        private void fillExamMicHolder(ExamMicHolder holder, View convertView) {
            fillBaseDetailHolder(holder, convertView);
            holder.imgViewCover = (ImageView) convertView.findViewById(R.id.imgViewCover);
        }

        /**
         * Holder subtypes add the views of one layout each. getView casts the recycled tag back to
         * the subtype that matches the row's type.
         */
        private class TaskHolder extends DetailHolderBase {
            TextView txtTaskContent;
            TextView txtRemark;
        }

        private class StartClassHolder extends DetailHolderBase {
            TextView txtTeacher;
            TextView txtClass;
            TextView txtSubject;
            TextView txtClassroom;
            LinearLayout llytShareClass;
        }

        private class MicroCourseHolder extends DetailHolderBase {
            ImageView imgViewCover;
            LinearLayout llytCollect;
            ImageView imgViewCollect;
            TextView txtCollect;
        }

        private class GrabHolder extends DetailHolderBase {
            FlowLayout fwytRaiseHand;
            FlowLayout fwytGrab;
        }

        private class WritingHolder extends DetailHolderBase {
            NineGridlayout nineGridlayout;
        }

        private class RollHolder extends DetailHolderBase {
            FlowLayout fwytLate;
            FlowLayout fwytAbsent;
        }

        private class ExamHolder extends DetailHolderBase {
            ImageView imgViewCover;
            TextView txtCorrent;
            TextView txtAnswerStatistics;
            LinearLayout llytCollect;
            ImageView imgViewCollect;
            TextView txtCollect;
        }

        private class EndClassHolder extends DetailHolderBase {
            TextView txtExamNum;
            TextView txtExamMicNum;
            TextView txtRecordNum;
            TextView txtWritingNum;
            TextView txtTaskNum;
            TextView txtAbsentNum;
            TextView txtLateNum;
            TextView txtStartSec;
        }

        private class ExamMicHolder extends DetailHolderBase {
            ImageView imgViewCover;
        }

        /**
         * Supplies images to the nine-cell grid. It relies on the list and context fields held by
         * NineGridAdapter, and it loads each cell with the activity's shared image options.
         */
        class WritingImgsAdapter extends NineGridAdapter {

            public WritingImgsAdapter(Context context, List list) {
                super(context, list);
            }

            @Override
            public int getCount() {
                // A null list yields zero cells.
                return list == null ? 0 : list.size();
            }

            @Override
            public String getUrl(int position) {
                // A null item gives a null URL, which ImageLoader receives as is.
                return getItem(position) == null ? null : ((Imgs) getItem(position)).getSrc();
            }

            @Override
            public Object getItem(int i) {
                // There is no bounds check here, so the index must be within the list.
                return list == null ? null : list.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view) {
                ImageView iv;
                // Reuses the given view only if it is an ImageView; anything else is replaced with
                // a new one.
                if (view != null && (view instanceof ImageView)) {
                    iv = (ImageView) view;
                } else {
                    iv = new ImageView(context);
                }

                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Scale and background are set on every call, so a reused cell keeps the same
                // look.
                iv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                String url = getUrl(i);
                ImageLoader.getInstance().displayImage(url, iv, options);
                // The URL is stored as the tag only when it is non-empty, so a cell without a URL
                // keeps any earlier tag.
                if (!TextUtils.isEmpty(url))
                    iv.setTag(url);

                return iv;
            }
        }

    }

    /**
     * Formats elapsed seconds as minutes and seconds without zero padding. For example, 0 gives
     * 0", 45 gives 45", 60 gives 1'0" and 125 gives 2'5", since 125/60 = 2 and 125%60 = 5.
     */
    private String getStartSec(int sec) {
        String result = "";
        if (sec == 0)
            return "0\"";
        else if (sec < 60)
            result = sec + "\"";
        else if (sec >= 60){
            int minute = sec / 60;
            int second = sec % 60;
            result = minute + "'" + second + "\"";
        }

        return result;
    }

    /**
     * Builds one chip for the flow layouts. The wrap-content size and the right and bottom
     * margins, converted from 10 and 5 dp through UIUtil, space the chips as they wrap. The
     * drawable supplies the chip background and color supplies the text color.
     */
    private TextView getStyleTextView(String text, int drawableId, int color) {
        TextView textView = new TextView(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, UIUtil.dip2px(this, 10), UIUtil.dip2px(this, 5));
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(color);
        textView.setText(text);
        textView.setBackgroundResource(drawableId);
        return textView;
    }
}
