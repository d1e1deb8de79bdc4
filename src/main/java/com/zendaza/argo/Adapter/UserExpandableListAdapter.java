/*
 * Feeds an ExpandableListView with grouped user rows, taking group titles from a string list and,
 * by the same index, child rows from a list of UserListItem lists. Each group keeps its own sort
 * mode and, for groups 3 and 4, a visible-row cap, and getChildrenCount and getChildType agree on
 * an extra trailing load-more row or a single empty-message row. Child rows show name, country,
 * flag and the friend's local clock. Avatars come from cached bytes through Glide, then a
 * background DB lookup decides whether to download a thumbnail. A downloaded thumbnail is saved to
 * the DB, copied into matching items and rebound only if the row still shows that user. Sorting
 * and load-more change the lists or caps in place and then call notifyDataSetChanged.
 */
package com.zendaza.argo.Adapter;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Model.UserListItem;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;


/**
 * The title and child lists are kept by reference, so sorting here reorders the caller's lists as
 * well.
 */
public class UserExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Groups at this index or above get the count badge, the chevron and possibly the sort button;
     * group 0 gets none of them.
     */
    private static final int SORT_SUPPORTED_FROM = 1;
    /**
     * With 45 users, the first bind shows 20 plus a load-more row; one tap makes 40 plus the row;
     * a second tap makes the cap 60, which is at least 45, so all 45 show and the row disappears.
     */
    private static final int LOAD_MORE_INITIAL = 20;
    private static final int LOAD_MORE_INCREMENT = 20;
    /**
     * Groups 3 and 4 get the load-more cap and never show the sort button.
     */
    private static final int RECEIVED_GROUP = 3;
    private static final int SENT_GROUP = 4;
    private final Context mContext;
    private final ArrayList<String> mParentList;
    /**
     * Indexed by group position; element 0 is also checked by setUserImage to pick the pending
     * placeholder.
     */
    final ArrayList<ArrayList<UserListItem>> mChildUserList;
    /**
     * Per-group string resource for the empty row, where 0 means no override; it can be replaced
     * by a shorter array, so reads are bounds-checked.
     */
    private int[] mEmptyStringResIds;
    /**
     * The constructor records LATEST for every group without sorting, so rows keep the caller's
     * order until setSortMode runs.
     */
    private final SortMode[] mSortMode;
    // 그룹별 표시 개수. -1이면 제한 없음, 0 이상일 때만 더보기 동작.
    private final int[] mVisibleCount;

    // 이름/국가 정렬에 쓰는 로케일 기반 비교기.
    private final Collator mCollator = Collator.getInstance();

    /**
     * All per-group arrays are sized once from the title count, and hasLoadMoreCap checks its
     * index against that length.
     */
    public UserExpandableListAdapter(Context context, ArrayList<String> list, ArrayList<ArrayList<UserListItem>> child) {
        this.mContext = context;
        this.mParentList = list;
        this.mChildUserList = child;
        int groupCount = list.size();
        this.mSortMode = new SortMode[groupCount];
        this.mEmptyStringResIds = new int[groupCount];
        this.mVisibleCount = new int[groupCount];
        for (int i = 0; i < groupCount; i++) {
            this.mSortMode[i] = SortMode.LATEST;
            // 받은/보낸 요청 그룹은 초기 20명만 표시하고 더보기로 펼친다.
            this.mVisibleCount[i] = (i == RECEIVED_GROUP || i == SENT_GROUP)
                    ? LOAD_MORE_INITIAL : -1;
        }
    }

    public enum SortMode {NAME, COUNTRY, LATEST}

    // 이름 → 국가 → 최신 순으로 순환.
    private void cycleSortMode(int groupPosition) {
        SortMode current = mSortMode[groupPosition];
        SortMode next;
        switch (current) {
            case NAME:
                next = SortMode.COUNTRY;
                break;
            case COUNTRY:
                next = SortMode.LATEST;
                break;
            // LATEST lands here and wraps back to NAME.
            default:
                next = SortMode.NAME;
                break;
        }
        setSortMode(groupPosition, next);
    }

    public SortMode getSortMode(int groupPosition) {
        return mSortMode[groupPosition];
    }

    /**
     * Sorts the group's list in place, then refreshes; the load-more cap is left as it is, so a
     * capped group shows the first rows of the new order.
     */
    public void setSortMode(int groupPosition, SortMode mode) {
        mSortMode[groupPosition] = mode;
        ArrayList<UserListItem> list = mChildUserList.get(groupPosition);
        switch (mode) {
            case NAME:
                // Collections.sort is stable, so users with equal keys keep their previous
                // relative order; switching NAME then COUNTRY leaves names alphabetical within
                // each country.
                Collections.sort(list, comparatorName);
                break;
            case COUNTRY:
                Collections.sort(list, comparatorCountry);
                break;
            case LATEST:
                Collections.sort(list, comparatorLatest);
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Any mode other than COUNTRY or LATEST falls back to the name label.
     */
    private String getSortLabel(SortMode mode) {
        switch (mode) {
            case COUNTRY:
                return mContext.getString(R.string.LN_FRIEND_SORT_COUNTRY);
            case LATEST:
                return mContext.getString(R.string.LN_FRIEND_SORT_LATEST);
            default:
                return mContext.getString(R.string.LN_FRIEND_SORT_NAME);
        }
    }

    /**
     * True only for an in-range group whose cap is non-negative, which the constructor sets for
     * groups 3 and 4 when they exist.
     */
    private boolean hasLoadMoreCap(int group) {
        return group >= 0 && group < mVisibleCount.length && mVisibleCount[group] >= 0;
    }

    /**
     * The extra row sits at the index equal to the cap and exists only while users outnumber the
     * cap; with 25 users and a cap of 20, child 20 is the load-more row, while with exactly 20
     * users there is none.
     */
    private boolean isLoadMoreRow(int group, int child) {
        if (!hasLoadMoreCap(group)) return false;
        int total = mChildUserList.get(group).size();
        int visible = mVisibleCount[group];
        return total > visible && child == visible;
    }

    /**
     * The cap may grow past the list size; getChildrenCount then shows every user without the
     * extra row.
     */
    private void onLoadMoreClick(int group, View listRow) {
        mVisibleCount[group] += LOAD_MORE_INCREMENT;
        notifyDataSetChanged();
    }

    /**
     * Each tap on the sort button moves the group to the next mode and re-sorts it.
     */
    private void onGroupViewClick(int groupPosition, View listRow) {
        cycleSortMode(groupPosition);
    }

    /**
     * Null names are compared as empty strings, so the Collator never receives null.
     */
    private int compareByName(UserListItem a, UserListItem b) {
        return mCollator.compare(nullToEmpty(a.getUserName()), nullToEmpty(b.getUserName()));
    }

    private int compareByCountry(UserListItem a, UserListItem b) {
        return mCollator.compare(nullToEmpty(a.getCountryCode()), nullToEmpty(b.getCountryCode()));
    }

    /**
     * Swapping the arguments gives descending order: when b's string sorts after a's, the result
     * is positive and a moves behind b.
     */
    private int compareByLatest(UserListItem a, UserListItem b) {
        // 수정일(GMT) 문자열을 역순으로 비교해 최신 항목이 앞에 오게 한다.
        return mCollator.compare(b.getFriendItem().getModDateGMT(), a.getFriendItem().getModDateGMT());
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * The comparators wrap the instance methods, so the static compare entry points and the sorts
     * share one ordering.
     */
    private final Comparator<UserListItem> comparatorName = new Comparator<UserListItem>() {
        @Override
        public int compare(UserListItem o1, UserListItem o2) {
            return compareByName(o1, o2);
        }
    };

    private final Comparator<UserListItem> comparatorCountry = new Comparator<UserListItem>() {
        @Override
        public int compare(UserListItem o1, UserListItem o2) {
            return compareByCountry(o1, o2);
        }
    };

    private final Comparator<UserListItem> comparatorLatest = new Comparator<UserListItem>() {
        @Override
        public int compare(UserListItem o1, UserListItem o2) {
            return compareByLatest(o1, o2);
        }
    };

    /**
     * Returns null both for the empty-group row and for the load-more row, so callers must rule
     * those out before casting.
     */
    @Override
    public Object getChild(int group, int child) {
        ArrayList<UserListItem> childList = mChildUserList.get(group);
        if (childList.isEmpty()) {
            return null;
        } else if (isLoadMoreRow(group, child)) {
            return null;
        } else {
            return childList.get(child);

        }
    }

    /**
     * The id is the row position, so with hasStableIds true an id follows the position, not the
     * user, once a sort runs.
     */
    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    /**
     * One view type each for user rows, the empty row and the load-more row, matching the
     * constants below.
     */
    @Override
    public int getChildTypeCount() {
        return 3;
    }

    /**
     * The empty check comes first: an empty capped or uncapped group still reports one row, and
     * that row is typed EMPTY.
     */
    @Override
    public int getChildType(int group, int child) {
        ArrayList<UserListItem> childList = mChildUserList.get(group);
        if (childList.isEmpty()) {
            return VIEW_TYPE_EMPTY;
        }
        if (isLoadMoreRow(group, child)) {
            return VIEW_TYPE_LOAD_MORE;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Values must stay within 0 to 2, below getChildTypeCount, for recycling to work.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_LOAD_MORE = 2;

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        ArrayList<UserListItem> childList = mChildUserList.get(group);
        View resultView;

        // A recycled view is reused only if it is neither a user row nor a load-more row;
        // otherwise the empty layout is inflated.
        if (childList.isEmpty()) {
            if (convertView == null || convertView.getId() == R.id.user_image
                    || convertView.findViewById(R.id.load_more_text) != null) {
                resultView = LayoutInflater.from(mContext).inflate(R.layout.item_user_list_empty, parent, false);
            } else {
                resultView = convertView;
            }
            // A zero or out-of-range resource id leaves whatever text the view already holds.
            TextView emptyMsg = resultView.findViewById(R.id.empty_message);
            if (emptyMsg != null && mEmptyStringResIds != null
                    && group < mEmptyStringResIds.length
                    && mEmptyStringResIds[group] != 0) {
                emptyMsg.setText(mContext.getString(mEmptyStringResIds[group]));
            }
            return resultView;
        }

        if (isLoadMoreRow(group, child)) {
            // A view is reused only if it contains the load-more text; any other view is replaced
            // by a fresh one.
            if (convertView == null || convertView.findViewById(R.id.load_more_text) == null) {
                resultView = LayoutInflater.from(mContext).inflate(R.layout.item_user_list_load_more, parent, false);
            } else {
                resultView = convertView;
            }
            // The listener is set on every bind so that the group captured in the lambda matches
            // the row's current group after recycling.
            resultView.setOnClickListener(v -> onLoadMoreClick(group, v));
            return resultView;
        }

        UserListHolder holder;
        // The cast is safe here because both cases where getChild returns null were handled above.
        UserListItem item = (UserListItem) getChild(group, child);

        // A view is reused only if it contains the avatar view; the holder stored in the tag saves
        // the lookups on later binds.
        if (convertView == null || convertView.findViewById(R.id.user_image) == null) {
            resultView = LayoutInflater.from(mContext).inflate(R.layout.item_user_list, parent, false);
            holder = new UserListHolder();
            holder.userImage = resultView.findViewById(R.id.user_image);
            holder.hostBadge = resultView.findViewById(R.id.user_host_badge);
            holder.userName = resultView.findViewById(R.id.user_name);
            holder.countryGroup = resultView.findViewById(R.id.country_group);
            holder.countryFlag = resultView.findViewById(R.id.country_image);
            holder.countryName = resultView.findViewById(R.id.country_name);
            holder.dayImage = resultView.findViewById(R.id.day_img);
            holder.clockText = resultView.findViewById(R.id.clock_text);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (UserListHolder) resultView.getTag();
        }

        // Records which user this row now shows; async thumbnail callbacks compare against it so
        // they do not paint onto a row recycled for someone else.
        holder.userCallNumber = item.getFriendItem().getFriendUserCallNumber();

        // Passing true also starts the background check for whether a thumbnail must be
        // downloaded.
        setUserImage(holder, item, item.getUserImage(), true);

        if (item.getUserName() != null) {
            holder.userName.setText(item.getUserName());
        }

        holder.countryName.setText(UserInfo.getDisplayCountryCode(item.getCountryCode()));

        FlagData.Country tmp = FlagData.valueOf(item.getCountryCode());
        holder.countryFlag.setImageResource(tmp.getDrawableId());

        // Group 0 rows hide the clock, the sun or moon icon and the whole country group.
        if (group == 0) {
            resultView.findViewById(R.id.user_list_divider).setVisibility(View.GONE);

            holder.clockText.setVisibility(View.GONE);
            holder.dayImage.setVisibility(View.GONE);
            holder.countryGroup.setVisibility(View.GONE);
        } else {
            holder.countryGroup.setVisibility(View.VISIBLE);
            UserInfo friendUserInfo = item.getFriendItem().getFriendUser();
            // The friend's timezone ID; when it is empty, both clock views are hidden.
            String countryCode = friendUserInfo.getTimezone();

            if (TextUtils.isEmpty(countryCode)) {
                holder.clockText.setVisibility(View.GONE);
                holder.dayImage.setVisibility(View.GONE);
            } else {
                Date currentData = new Date();
                // The pattern kk gives hours 1 to 24, so a moment just after midnight shows as
                // 24:05, not 00:05.
                SimpleDateFormat dateFormat =  new SimpleDateFormat("kk:mm");

                // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown
                // value shows GMT time.
                dateFormat.setTimeZone(TimeZone.getTimeZone(countryCode));

                String time_text = dateFormat.format(currentData);

                if (time_text != null) {
                    holder.clockText.setText(time_text);
                }

                // 현재시간 구하기
                Calendar cal = dateFormat.getCalendar();
                // format() has just set the formatter's calendar to now in the friend's zone, so
                // HOUR_OF_DAY (0 to 23) is the friend's local hour.
                int hour24hrs = cal.get(Calendar.HOUR_OF_DAY);

                // The sun shows only for hours 7 to 17: 06:30 gives 6 and the moon, while 17:59
                // gives 17 and the sun.
                if (hour24hrs > 6 && hour24hrs < 18) {
                    holder.dayImage.setImageResource(R.drawable.icon_sun);
                } else {
                    holder.dayImage.setImageResource(R.drawable.icon_moon);
                }

                holder.clockText.setVisibility(View.VISIBLE);
                holder.dayImage.setVisibility(View.VISIBLE);
            }
        }

        // This runs after the group-specific block, so it decides divider visibility for every
        // row, group 0 included.
        if (isLastChild) {
            resultView.findViewById(R.id.user_list_divider).setVisibility(View.GONE);
        } else {
            resultView.findViewById(R.id.user_list_divider).setVisibility(View.VISIBLE);
        }

        return resultView;
    }

    /**
     * Group 0 reports its raw size, which may be 0, so it never gets an empty row.
     */
    @Override
    public int getChildrenCount(int group) {
        if (group == 0) {
            // index 0 그룹은 행 수 제한 없이 유저 전원을 그대로 보여준다.
            int userCount = mChildUserList.get(group).size();
            return userCount;
        }

        int userCount = mChildUserList.get(group).size();

        if (hasLoadMoreCap(group)) {
            int visible = mVisibleCount[group];
            // With a cap of 20: 45 users give 21 rows (20 plus load-more), 12 users give 12, and 0
            // users give 1 empty row.
            return userCount > visible ? visible + 1 : Math.max(userCount, 1);
        }

        // Uncapped groups other than 0 always report at least one row, so an empty group still
        // shows its message.
        return Math.max(userCount, 1);
    }

    /**
     * Cached child-row views plus the call number of the user last bound to the row.
     */
    public static class UserListHolder {
        // 아바타 + host 배지.
        RadiusImageView userImage;
        ImageView hostBadge;

        // 유저 정보 (이름 / 국가 / 시간 + 해/달).
        TextView userName;
        ViewGroup countryGroup;
        ImageView countryFlag;
        TextView countryName;
        ImageView dayImage;
        TextView clockText;

        String userCallNumber;

        /**
         * The private constructor means only this adapter creates holders.
         */
        private UserListHolder() {}
    }

    @Override
    public Object getGroup(int group) {
        return mParentList.get(group);
    }

    @Override
    public int getGroupCount() {
        return mParentList.size();
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    public static class GroupHolder {
        TextView titleText;
        TextView countBadge;
        ImageView chevron;
        TextView sortModeBtn;

        private GroupHolder() {}
    }

    /**
     * A recycled header is assumed to carry a GroupHolder in its tag, since only this method
     * inflates headers.
     */
    @Override
    public View getGroupView(final int group, boolean isExpanded, View inView, ViewGroup parent) {
        GroupHolder holder;
        View resultView;

        if (inView == null) {
            resultView = LayoutInflater.from(mContext).inflate(R.layout.expandable_parent_view, parent, false);
            holder = new GroupHolder();
            holder.titleText = resultView.findViewById(R.id.expandable_parent_text);
            holder.countBadge = resultView.findViewById(R.id.section_count_badge);
            holder.chevron = resultView.findViewById(R.id.section_chevron);
            holder.sortModeBtn = resultView.findViewById(R.id.sort_mode_btn);
            resultView.setTag(holder);
        } else {
            resultView = inView;
            holder = (GroupHolder) resultView.getTag();
        }

        String label = getGroup(group).toString();
        holder.titleText.setText(label);

        // group 0에는 개수 배지와 펼침 표시를 보이지 않는다.
        boolean showBadges = group >= SORT_SUPPORTED_FROM;
        // The badge counts every user in the group, not just the visible ones; 45 users with 20
        // shown reads 45.
        int childCount = mChildUserList.get(group).size();

        if (showBadges && childCount > 0) {
            holder.countBadge.setText(String.valueOf(childCount));
            holder.countBadge.setVisibility(View.VISIBLE);
        } else {
            holder.countBadge.setVisibility(View.GONE);
        }

        if (showBadges) {
            holder.chevron.setVisibility(View.VISIBLE);
            holder.chevron.setImageResource(isExpanded
                    ? R.drawable.ic_chevron_up
                    : R.drawable.ic_chevron_down);
        } else {
            holder.chevron.setVisibility(View.GONE);
        }

        boolean sortable = showBadges;
        boolean expanded = isExpanded;
        // The sort button shows only for groups from index 1 on other than 3 and 4, and only while
        // the group is expanded with at least two users; its listener is rebound on each bind.
        if (sortable
                && group != RECEIVED_GROUP
                && group != SENT_GROUP
                && expanded
                && childCount >= 2) {
            holder.sortModeBtn.setVisibility(View.VISIBLE);
            holder.sortModeBtn.setText(getSortLabel(mSortMode[group]));
            holder.sortModeBtn.setOnClickListener(v -> onGroupViewClick(group, v));
        } else {
            holder.sortModeBtn.setVisibility(View.GONE);
        }

        return resultView;
    }

    /**
     * Reports ids as stable even though they are row positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every row of a non-empty group is selectable, the load-more row included, while the empty
     * row is not.
     */
    @Override
    public boolean isChildSelectable(int group, int child) {
        return !mChildUserList.get(group).isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    /**
     * Every refresh from sorting or load-more goes through here and is logged;
     * notifyDataSetChangedWithProfile refreshes without the log line.
     */
    @Override
    public void notifyDataSetChanged() {
        CustomLog.e("ARGO", "expandable notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChangedWithProfile() {
        super.notifyDataSetChanged();
    }

    /**
     * Reports to the server that a user's thumbnail was applied; failures go to CallbackHandler's
     * default handling and success is only logged.
     */
    final void notifyProfileCheckDone(final String userCallNumber) {
        ApiHelper.getInstance().notifyProfileCheckDone(userCallNumber, new CallbackHandler(mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headerArray, byte[] response, Throwable e) {
                super.onFailure(statusCode, headerArray, response, e);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headerArray, byte[] responseBody) {
                CustomLog.d("ARGO", "notifyProfileCheckDone onSuccess : " + userCallNumber);
            }
        });
    }

    /**
     * The new array may be shorter than the group count; getChildView bounds-checks it before use.
     */
    public void setEmptyStringResIds(int[] emptyStringResIds) {
        this.mEmptyStringResIds = emptyStringResIds;
    }

    // Static entry points used by UserListClickListener, UserListComparator and AdapterResultCallback.
    static void onPositionClick(UserExpandableListAdapter adapter, int group, View view) {
        adapter.onLoadMoreClick(group, view);
    }

    /**
     * Routes a header action to the same mode cycling as the sort button.
     */
    static void onPositionActionClick(UserExpandableListAdapter adapter, int group, View view) {
        adapter.onGroupViewClick(group, view);
    }

    /**
     * Primary maps to name order, secondary to country order and default to the descending
     * modification-date order.
     */
    static int compareByPrimaryOrder(UserExpandableListAdapter adapter, UserListItem a, UserListItem b) {
        return adapter.compareByName(a, b);
    }

    static int compareBySecondaryOrder(UserExpandableListAdapter adapter, UserListItem a, UserListItem b) {
        return adapter.compareByCountry(a, b);
    }

    static int compareByDefaultOrder(UserExpandableListAdapter adapter, UserListItem a, UserListItem b) {
        return adapter.compareByLatest(a, b);
    }

    static void maybeDownloadThumb(UserExpandableListAdapter adapter, String callNumber, UserListHolder holder, UserListItem item, UserInfo user) {
        adapter.maybeDownloadThumb(callNumber, holder, item, user);
    }

    //==============================================
    // Background Image Load
    //==============================================

    static UserInfo lookupUser(String callNumber) {
        // Returns null when no DBHelper instance exists, which maybeDownloadThumb treats as
        // nothing to download.
        DBHelper database = DBHelper.getInstance();
        if (database == null) return null;
        return database.getUser(callNumber);
    }

    /**
     * Downloads only if the DB flags the user as needing a thumbnail and the holder still shows
     * the same call number when the lookup returns.
     */
    private void maybeDownloadThumb(String callNumber, UserListHolder holder, UserListItem item, UserInfo user) {
        if (user != null && user.getNeedThumbImg() && callNumber.equals(holder.userCallNumber)) {
            thumbImgDownload(callNumber, holder, item);
        }
    }

    // 성별과 group 0 소속 여부로 기본 프로필 이미지를 정한다.
    final void setUserImage(UserListHolder holder, UserListItem friendItem, byte[] imageData, boolean fetchIfMissing) {
        // Gender defaults to M when the item has no friend user; isPending is true when the item
        // is in group 0's list, matched by indexOf.
        String gender = "M";
        boolean isPending = false;
        if (friendItem.getFriendItem().getFriendUser() != null) {
            gender = friendItem.getFriendItem().getFriendUser().getGenderCode();
            isPending = mChildUserList.get(0).indexOf(friendItem) != -1;
        }
        int placeholder = GlobalApplication.getDefaultProfileResId(gender, false, isPending);

        // Non-empty bytes decode as a bitmap through Glide, with the default image shown until the
        // decode finishes.
        if (imageData != null && imageData.length != 0) {
            Context context = this.mContext;

            DrawableTypeRequest<byte[]> request = Glide.with(context).load(imageData);
            // 비트맵 요청을 구성하고 기본 이미지를 placeholder로 지정한다.
            BitmapTypeRequest<byte[]> bitmapRequest = request.asBitmap();
            bitmapRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            bitmapRequest.dontAnimate();
            bitmapRequest.placeholder(placeholder);
            bitmapRequest.into(holder.userImage);
        } else {
            // Clearing cancels any pending Glide load on this view, so an earlier user's image
            // cannot land after the placeholder is set.
            Glide.clear(holder.userImage);
            holder.userImage.setImageResource(placeholder);
        }

        // Rebinding after a download passes false, so a freshly applied image does not start
        // another DB lookup and download.
        if (!fetchIfMissing) return;

        String callNumber = friendItem.getFriendItem().getFriendUserCallNumber();
        // The user lookup runs through DbExecutor, and its result is handed to maybeDownloadThumb.
        DbExecutor.query(
                () -> lookupUser(callNumber),
                user -> maybeDownloadThumb(callNumber, holder, friendItem, user));
    }

    /**
     * Called after a 404 to clear both image-needed flags, so later binds skip the download for
     * this user.
     */
    static void clearThumbFlags(final String callNumber) {
        DBHelper database = DBHelper.getInstance();
        if (database == null) return;
        UserInfo cached = database.getUser(callNumber);
        if (cached == null) return;
        cached.setNeedThumbImg(false);
        cached.setNeedProfileImg(false);
        database.updateUser(callNumber, cached);
    }

    /**
     * Stores the bytes for the user; when the number is the app's own, the cached own-user info is
     * reloaded so it holds the new image.
     */
    static void saveProfileImage(final String callNumber, final byte[] responseBody) {
        DBHelper database = DBHelper.getInstance();
        if (database == null) return;
        database.updateUserProfileImg(callNumber, responseBody, null);
        if (callNumber.equals(ArgoConstants.MY_CALL_NUMBER)) {
            ArgoConstants.setMyUserInfo(database.getUser(ArgoConstants.MY_CALL_NUMBER));
        }
    }

    /**
     * Fetches one user's thumbnail; success updates the DB, the in-memory items and possibly the
     * row, and failure may clear the DB flags.
     */
    private void thumbImgDownload(final String callNumber, final UserListHolder holder, final UserListItem item) {

        CustomLog.d("ARGO", "userThumbImgDownload CALL : " + callNumber + " " + item.getUserName());

        ApiHelper.getInstance().userThumbImgDownload(callNumber, new CallbackHandler(mContext) {

            @Override
            public void onFailure(int statusCode, Header[] headerArray, byte[] response, Throwable e) {
                super.onFailure(statusCode, headerArray, response, e);

                UserInfo user = item.getFriendItem().getFriendUser();

                CustomLog.d("ARGO", "userThumbImgDownload onFailure : " + callNumber + " === holder : " + holder.userCallNumber + " === user : " + user.getUserCallNumber());

                // Flags are cleared only when the item still refers to the requested user and the
                // server answered 404.
                if (user.getUserCallNumber().equals(callNumber)) {

                    if (statusCode == 404) {
                        // DB 저장은 백그라운드로 내린다.
                        DbExecutor.execute(() -> clearThumbFlags(callNumber));
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headerArray, byte[] responseBody) {

                // A null body is ignored, so nothing is saved, rebound or reported.
                if (responseBody != null) {
                    try {
                        // DB 저장은 백그라운드에서 처리
                        DbExecutor.execute(() -> saveProfileImage(callNumber, responseBody));


                        UserInfo user = item.getFriendItem().getFriendUser();

                        CustomLog.d("ARGO", "userThumbImgDownload onSuccess : " + callNumber + " === holder : " + holder.userCallNumber + " === user : " + user.getUserCallNumber());

                        ArrayList<UserListItem> friendUserList = null;

                        if (mChildUserList != null) {
                            // Starts at group 1 and updates every copy of this user across the
                            // later groups, since one user may appear in several groups.
                            for (int j = 1; j < mChildUserList.size(); j++) {
                                friendUserList = mChildUserList.get(j);
                                if (friendUserList != null) {
                                    for (UserListItem friendItem : friendUserList) {
                                        if (friendItem.getFriendItem().getFriendUserCallNumber().equals(callNumber)) {
                                            friendItem.setUserImage(responseBody);
                                        }
                                    }
                                }
                            }
                        }
                        // The requesting item itself is always updated, which also covers an item
                        // from group 0.
                        item.setUserImage(responseBody);

                        // Rebinds only if the row still shows this user, passing false so no new
                        // lookup starts.
                        if (holder.userCallNumber.equals(callNumber)) {
                            setUserImage(holder, item, responseBody, false);
                        }

                        // The server is told of completion only after the image is applied in
                        // memory.
                        notifyProfileCheckDone(callNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
