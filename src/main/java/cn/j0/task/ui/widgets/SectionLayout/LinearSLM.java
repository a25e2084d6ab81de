package cn.j0.task.ui.widgets.SectionLayout;

/**
 * 分段布局中的线性段：段内每一项独占一行，宽度为列表宽度
 * 由 GridSLM.LayoutParams.setSlm(LinearSLM.ID) 选用，LayoutManager 按此摆放
 */
public class LinearSLM {

    public static final int ID = 1;

    private LinearSLM() {
    }
}
