package cn.j0.task.records;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.j0.task.R;
import cn.j0.task.dao.bean.weekly.KnowledgePointStat;
import cn.j0.task.ui.activity.CommonWebViewActivity;
import cn.j0.task.ui.activity.weekly.KnowledgeDetailActivity;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: an HTML question of a knowledge point opens in CommonWebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebContentTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
        signInStudent();
    }

    @Test
    public void htmlQuestionOpensInTheWebScreen() throws Exception {
        // as the weekly report's analysis starts it for one knowledge point
        KnowledgePointStat point = new KnowledgePointStat();
        point.setSysCategoryId(61);
        point.setSysCategoryName("be 动词");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeDetailActivity.class);
        intent.putExtra("knowledgePointStat", point);
        intent.putExtra("weeklyId", 801);
        final KnowledgeDetailActivity detail = start(KnowledgeDetailActivity.class, intent);
        waitFor(new Condition() {
            public boolean holds() {
                return detail.findViewById(R.id.llytExamItem) != null;
            }
        });
        detail.findViewById(R.id.llytExamItem).performClick();
        CommonWebViewActivity web = next(detail, CommonWebViewActivity.class);
        String html = web.getIntent().getStringExtra("data");
        assertTrue(html.contains("There ___ some milk"));
        WebView webView = (WebView) web.findViewById(R.id.webView);
        assertEquals(html, shadowOf(webView).getLastLoadData().data);
        assertNotNull(findText(web, "详情"));
    }
}
