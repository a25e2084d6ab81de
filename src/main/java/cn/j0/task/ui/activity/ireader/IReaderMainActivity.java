/*
 * Runs a reading hub with three pages in a ViewPager, a bottom tab row and a search panel laid
 * over the main layout. The highlighted tab follows the pager from two directions: a swipe reaches
 * onPageSelected and a tab tap reaches onViewClick, and both reset all three tabs before
 * highlighting one. The toolbar search action shows the panel and the keyboard. A keyboard search
 * calls the search API, and on status 200 the books and booklists go in a Bundle to
 * SearchResultActivity. Back, the back arrow, a touch on the panel and a successful search each
 * close the panel.
 */
package cn.j0.task.ui.activity.ireader;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.IReaderApi;
import cn.j0.task.dao.bean.ireader.Book;
import cn.j0.task.dao.bean.ireader.Booklist;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.CaptureActivity;
import cn.j0.task.ui.fragment.BookListFragment;
import cn.j0.task.ui.fragment.MyBooksFragment;
import cn.j0.task.ui.fragment.MyNoteFragment;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import m.framework.utils.Utils;

@ContentView(R.layout.activity_ireader_main)
public class IReaderMainActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.llytMain)
    private LinearLayout llytMain;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @ViewInject(R.id.imgViewBookList)
    private ImageView imgViewBookList ;

    @ViewInject(R.id.txtBookList)
    private TextView txtBookList ;

    @ViewInject(R.id.imgViewMyBooks)
    private ImageView imgViewMyBooks ;

    @ViewInject(R.id.txtMyBooks)
    private TextView txtMyBooks ;

    @ViewInject(R.id.imgViewMyNote)
    private ImageView imgViewMyNote ;

    @ViewInject(R.id.txtMyNote)
    private TextView txtMyNote ;

    private BookListFragment bookListFragment ;

    private MyBooksFragment myBooksFragment ;

    /**
     * A field, so that a tab tap can call lazyLoad on this fragment directly.
     */
    private MyNoteFragment myNoteFragment ;

    /**
     * Pager pages in tab order; index 0, 1 and 2 must match the cases in onPageSelected and
     * onViewClick.
     */
    private ArrayList<Fragment> fragments ;

    /**
     * Search panel; isSearchViewShowing reads only its visibility.
     */
    @ViewInject(R.id.fmytSearch)
    private FrameLayout fmytSearch ;

    @ViewInject(R.id.edtSearchBook)
    private EditText edtSearchBook ;

    @ViewInject(R.id.imgViewClear)
    private ImageView imgViewClear ;

    @Override
    protected void preOnCreate() {

    }

    /**
     * initView uses the injected views, so they must already be set when this runs.
     */
    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar,R.string.ireader_text);
        initView();
    }

    /**
     * The menu should hold the action_search and action_scanner items that onOptionsItemSelected
     * handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ireader_main, menu);
        return true;
    }

    private void initView() {

        // Fragments are built once here, and the adapter hands back these same instances.
        fragments = new ArrayList<Fragment>();
        bookListFragment = new BookListFragment() ;
        myBooksFragment = new MyBooksFragment() ;
        myNoteFragment = new MyNoteFragment() ;

        fragments.add(bookListFragment) ;
        fragments.add(myBooksFragment) ;
        fragments.add(myNoteFragment) ;

        // Sets a 10dp gap between pages, converted to pixels for this screen.
        viewPager.setPageMargin(Utils.dipToPx(this,10));
        // The page count follows the list size, so a fourth fragment would also need a tab and a
        // case in both switches.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Resets first so only one tab stays lit; for example, swiping from page 0 to 2
                // greys Book List and lights My Note.
                resetTab();
                switch (position){
                    case 0:
                        txtBookList.setTextColor(getResources().getColor(R.color.app_theme_color));
                        imgViewBookList.setImageResource(R.drawable.ic_book_list_pressed);
                        break ;
                    case 1:
                        txtMyBooks.setTextColor(getResources().getColor(R.color.app_theme_color));
                        imgViewMyBooks.setImageResource(R.drawable.ic_my_books_pressed);
                        break ;
                    case 2:
                        txtMyNote.setTextColor(getResources().getColor(R.color.app_theme_color));
                        imgViewMyNote.setImageResource(R.drawable.ic_my_note_pressed);
                        break ;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Every editor action is consumed by returning true, but search runs only for
        // IME_ACTION_SEARCH with non-empty text.
        edtSearchBook.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(edtSearchBook.getText())){
                    search();
                }
                return true ;
            }
        });

        edtSearchBook.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button shows only while there is text; INVISIBLE keeps its space in
                // the layout.
                if(!TextUtils.isEmpty(edtSearchBook.getText())){
                    imgViewClear.setVisibility(View.VISIBLE);
                }else{
                    imgViewClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A touch that reaches the panel itself, rather than a child that takes it, closes the
        // search and is consumed.
        fmytSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSearchView();
                return true;
            }
        });
    }

    /**
     * Puts all three tabs back to a fixed non-theme text color and their default icons; callers
     * then light one tab.
     */
    protected void resetTab() {

        txtBookList.setTextColor(Color.parseColor("#537892"));
        txtMyBooks.setTextColor(Color.parseColor("#537892"));
        txtMyNote.setTextColor(Color.parseColor("#537892"));

        imgViewBookList.setImageResource(R.drawable.ic_book_list_default);
        imgViewMyBooks.setImageResource(R.drawable.ic_my_books_default);
        imgViewMyNote.setImageResource(R.drawable.ic_my_note_default);
    }

    /**
     * Home goes back through backtoActivity, and the scanner opens CaptureActivity with
     * isScanIReaderBarCode set to true. Any other id goes to super, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true ;
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                backtoActivity();
                break ;
            case R.id.action_search:
                showSearchView();
                break ;
            case R.id.action_scanner:
                Bundle bundle = new Bundle() ;
                bundle.putBoolean("isScanIReaderBarCode",true);
                gotoActivity(CaptureActivity.class,bundle);
                break ;
            default:
                ret = super.onOptionsItemSelected(item) ;
        }

        return ret ;
    }

    private void search(){

        // Reads the field again and skips empty text, so an empty keyword never reaches the API.
        String keyInfo = edtSearchBook.getText().toString() ;

        if(!TextUtils.isEmpty(keyInfo)){
            asyncSearchBookAndBooklist(keyInfo);
        }
    }

    private void asyncSearchBookAndBooklist(String keyword) {

        // The loading dialog opened here is closed in both success and error.
        showLoadingDialog();
        // The current user's uuid goes with the keyword, so a user must be present in the Session.
        IReaderApi.getInstance().search(keyword, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {

                closeLoadingDialog();
                // The status code comes from the JSON body; a code other than 200 is shown as a
                // toast built by AppUtil from it and the message.
                int status = response.getInteger("status") ;

                if(status == 200){

                    JSONObject results = response.getJSONObject("results") ;
                    // The raw casts expect the parsers to return ArrayList instances, which
                    // putParcelableArrayList needs.
                    ArrayList<Booklist> booklistList = (ArrayList) Booklist.booklistFromJsonArray(results.getJSONArray("booklists")) ;
                    ArrayList<Book> bookList = (ArrayList)Book.booklistDetailFromJsonArray(results.getJSONArray("books"));

                    Bundle bundle = new Bundle() ;
                    // These keys must match the extras SearchResultActivity reads in preOnCreate.
                    bundle.putParcelableArrayList("bookList", bookList);
                    bundle.putParcelableArrayList("booklistList", booklistList);
                    gotoActivity(SearchResultActivity.class,bundle);
                    // Clears the keyword and closes the panel, so the main pages show on return.
                    edtSearchBook.setText("");
                    hideSearchView();

                }else{
                    showToastText(AppUtil.getFormatMessage(status,response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {

                closeLoadingDialog();
                // Network failures close the dialog and show a fixed failure toast.
                showToastText("请求失败!");
            }
        });
    }

    private boolean isSearchViewShowing(){
        return fmytSearch.getVisibility() == View.VISIBLE ;
    }

    /**
     * The main layout is hidden but keeps its space while the panel and keyboard come up.
     */
    private void showSearchView(){

        llytMain.setVisibility(View.INVISIBLE);
        fmytSearch.setVisibility(View.VISIBLE);
        showSoftKeyboard(edtSearchBook);
    }

    private void hideSearchView(){

        llytMain.setVisibility(View.VISIBLE);
        fmytSearch.setVisibility(View.INVISIBLE);
        hideSoftKeyboard(edtSearchBook);
    }

    private void showSoftKeyboard(View view){

        // The keyboard is asked for only if the field actually took focus; SHOW_IMPLICIT lets the
        // system decline.
        if(view.requestFocus()){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftKeyboard(View view){

        // Focus is cleared, then the keyboard is hidden for this view's window with no extra
        // flags.
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * Tab taps reset, light the tapped tab and move the pager. A page change also runs
     * onPageSelected, which lights the same tab again. Back and clear skip the reset, so the tab
     * state stays as it was.
     */
    @OnClick(value = {R.id.llytBookList,R.id.llytMyBooks,R.id.llytMyNote,R.id.imgViewBack,R.id.imgViewClear})
    public void onViewClick(View view){

        if(view.getId() != R.id.imgViewBack && view.getId() != R.id.imgViewClear){
            resetTab();
        }
        switch (view.getId()){
            case R.id.llytBookList:
                txtBookList.setTextColor(getResources().getColor(R.color.app_theme_color));
                imgViewBookList.setImageResource(R.drawable.ic_book_list_pressed);
                viewPager.setCurrentItem(0);
                break ;
            case R.id.llytMyBooks:
                txtMyBooks.setTextColor(getResources().getColor(R.color.app_theme_color));
                imgViewMyBooks.setImageResource(R.drawable.ic_my_books_pressed);
                viewPager.setCurrentItem(1);
                break ;
            case R.id.llytMyNote:
                txtMyNote.setTextColor(getResources().getColor(R.color.app_theme_color));
                imgViewMyNote.setImageResource(R.drawable.ic_my_note_pressed);
                viewPager.setCurrentItem(2);
                // Only a tap on the My Note tab calls lazyLoad here; swiping to page 2 does not.
                myNoteFragment.lazyLoad();
                break ;
            case R.id.imgViewBack:
                hideSearchView();
                break ;
            case R.id.imgViewClear:
                edtSearchBook.setText("");
                break ;
        }
    }

    @Override
    public void onBackPressed() {
        // While the search panel is open, Back closes it; the next Back goes to the default
        // handling.
        if(isSearchViewShowing()){
            hideSearchView();
        }else{
            super.onBackPressed();
        }
    }
}
