/*
 * Shows one word's phonetic text, a pronunciation button, the meaning, examples and images, and
 * hands a title to a callback once its view exists. setWordInfo must run before the view is built,
 * because onCreateView fills the layout from it. getContent and onViewCreated meet through the
 * title and callBack fields, so whichever of them runs second delivers the title. The
 * pronunciation plays through at most one MediaPlayer at a time, released on completion, on a load
 * failure or when the view is destroyed.
 */
package cn.j0.task.ui.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.task.AttachWord;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

/**
 * 单词详情：音标和发音、释义、例句、配图。
 * 识记单词（RemenberWordsActivity）和测试中查看单词（WordDetailActivity）都用它显示一个单词。
 * 用法：new WordDetailFragment()，setWordInfo(word)，加入界面后调用 getContent(callBack)，
 * 视图有了内容时 callBack 收到标题（单词本身）。
 */
public class WordDetailFragment extends Fragment {

    /**
     * 单词的内容显示好后回调一次，title 为界面标题（可以是 HTML）
     */
    public interface CallBack {
        void getResult(String title);
    }

    /**
     * If it is still null, onCreateView returns the bare layout and the title becomes "".
     */
    private AttachWord wordInfo;
    private CallBack callBack;
    /**
     * 视图显示好以后才有值
     */
    private String title;

    /**
     * Non-null only while a clip is loading or playing; playPron treats that as busy.
     */
    private MediaPlayer audioPlayer;

    public WordDetailFragment() {
    }

    /**
     * 要显示的单词，在加入界面之前设置
     */
    public void setWordInfo(AttachWord wordInfo) {
        this.wordInfo = wordInfo;
    }

    /**
     * 在 commit() 之后调用：视图已有内容时马上回调，否则在视图显示好后回调
     */
    public void getContent(CallBack callBack) {
        this.callBack = callBack;
        // A null title means onViewCreated has not run yet, and it will deliver the title then. A
        // second call replaces the earlier callback.
        if (title != null) {
            answer();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_detail, container, false);
        // Without a word, every field keeps its inflated default.
        if (wordInfo == null) {
            return view;
        }
        TextView txtPhonogram = (TextView) view.findViewById(R.id.txtPhonogram);
        ImageView imgPron = (ImageView) view.findViewById(R.id.imgPron);
        TextView txtMeaning = (TextView) view.findViewById(R.id.txtMeaning);
        TextView txtExamples = (TextView) view.findViewById(R.id.txtExamples);
        LinearLayout llytImages = (LinearLayout) view.findViewById(R.id.llytImages);

        txtPhonogram.setText(wordInfo.getPhonogram() == null ? "" : wordInfo.getPhonogram());
        // 没有发音时不显示喇叭
        if (TextUtils.isEmpty(wordInfo.getPron())) {
            imgPron.setVisibility(View.GONE);
        } else {
            imgPron.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPron(wordInfo.getPron());
                }
            });
        }
        txtMeaning.setText(wordInfo.getMeaning() == null ? "" : wordInfo.getMeaning());
        // 例句可能带 HTML 标记
        if (TextUtils.isEmpty(wordInfo.getExamples())) {
            view.findViewById(R.id.txtExamplesLabel).setVisibility(View.GONE);
            txtExamples.setVisibility(View.GONE);
        } else {
            // Html.fromHtml renders the markup; for example, "<b>run</b>" shows run in bold.
            txtExamples.setText(Html.fromHtml(wordInfo.getExamples()));
        }
        // Adds one image view per url, in list order, each loaded by the shared ImageLoader.
        if (wordInfo.getImages() != null) {
            for (String imageUrl : wordInfo.getImages()) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.view_word_detail_image, llytImages, false);
                llytImages.addView(imageView);
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here rather than in onCreateView, so getContent answers only after the view has been
        // created.
        title = wordInfo == null || wordInfo.getName() == null ? "" : wordInfo.getName();
        if (callBack != null) {
            answer();
        }
    }

    private void answer() {
        // Both callers make sure callBack and title are set before calling this.
        callBack.getResult(title);
    }

    /**
     * 播放单词发音，正在播放时不重复播放
     */
    private void playPron(String url) {
        // Taps while a clip is loading or playing are ignored.
        if (audioPlayer != null) {
            return;
        }
        audioPlayer = new MediaPlayer();
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                releasePlayer();
            }
        });
        try {
            audioPlayer.setDataSource(url);
            // prepare loads the source before start; if it throws IOException the player is
            // released, so a later tap can try again.
            audioPlayer.prepare();
            audioPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            // Cleared so that playPron accepts the next tap.
            audioPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view, so the sound stops when the screen is left.
        releasePlayer();
    }
}
