package com.zendaza.argo.Others;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendaza.argo.AppResources;

/**채팅 리스트 팝업 공통 처리(스크롤 힌트 + 내부 스크롤).*/
public final class ChatListPopup {

    /** 부모 높이의 10%만큼 위쪽 여백. */
    private static final float TOP_RATIO = 0.1f;

    private ChatListPopup() {}

    /** 팝업 뷰의 부모 높이의 TOP_RATIO만큼 top margin 적용. parent 준비 전이면 아무것도 하지 않는다. */
    private static void applyTopMargin(View popup) {
        // Before the popup is attached, or before layout gives the parent a height, the margin is
        // left unset.
        if (!(popup.getParent() instanceof View)) return;
        int parentHeight = ((View) popup.getParent()).getHeight();
        if (parentHeight <= 0) return;
        ViewGroup.LayoutParams lp = popup.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        // A parent 1000 px high gives a 100 px top margin.
        int margin = (int) (parentHeight * TOP_RATIO);
        // Skipping an unchanged margin avoids calling setLayoutParams, which would request another
        // layout.
        if (mlp.topMargin == margin) return;
        mlp.topMargin = margin;
        popup.setLayoutParams(mlp);
    }

    /**
     * 팝업 뷰를 받아 제목, scroll hint 연출과 리스트 이동 버튼을 바인드한다.
     * top margin은 부모 높이 기준 비율로 적용한다.
     */
    public static void bind(View popup, String title, int count) {
        if (popup == null) return;
        applyTopMargin(popup);
        TextView titleView = popup.findViewById(AppResources.id.chatting_list_title);
        if (titleView != null && title != null) {
            // The title shows as "title (count)", e.g. "Chats (5)"; a null title leaves the view
            // unchanged.
            titleView.setText(title + " (" + count + ")");
        }
        ListView list = popup.findViewById(AppResources.id.chatting_list);
        View fade = popup.findViewById(AppResources.id.chatting_list_fade);
        View more = popup.findViewById(AppResources.id.chatting_list_more);
        if (list == null) return;
        // This replaces any scroll listener already set on the list.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override public void onScroll(AbsListView view, int firstVisibleItem,
                                           int visibleItemCount, int totalItemCount) {
                updateHint(list, fade, more);
            }
        });
        if (more != null) {
            // 리스트 높이의 80%만큼 아래로 스크롤
            more.setOnClickListener(v -> list.smoothScrollBy((int) (list.getHeight() * 0.8f), 300));
        }
        // Posted so the hint is checked after the list has laid out its children and has a height.
        list.post(() -> updateHint(list, fade, more));
    }

    /** 현재 스크롤 위치 판단(마지막 보이는 항목이 아래에 남았는지). */
    private static boolean hasMoreBelow(ListView list) {
        int count = list.getCount();
        // An empty list never shows the hint.
        if (count == 0) return false;
        // If the last item is not visible at all, more content certainly lies below.
        if (list.getLastVisiblePosition() < count - 1) return true;
        View lastChild = list.getChildAt(list.getChildCount() - 1);
        if (lastChild == null) return false;
        // 마지막 항목이 2px 넘게 잘려 있으면 아래에 남은 것으로 본다
        return  lastChild.getBottom() > (list.getHeight() - list.getPaddingBottom()) + 2;
    }

    public static void refreshHint(ListView list, View fade, View more) {
        updateHint(list, fade, more);
    }

    private static void updateHint(ListView list, View fade, View more) {
        int visibility = hasMoreBelow(list) ? View.VISIBLE : View.GONE;
        if (fade != null) fade.setVisibility(visibility);
        if (more != null) more.setVisibility(visibility);
    }
}
