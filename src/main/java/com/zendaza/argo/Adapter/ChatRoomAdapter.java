package com.zendaza.argo.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.R;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Fragment.ChatRoomFragment;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 채팅방 목록 {@link android.widget.ArrayAdapter} 구현.
 *
 * <h3>담당 역할</h3>
 * <ul>
 *   <li>채팅방 목록 아이템의 뷰 생성 및 데이터 바인딩 ({@link #getView})</li>
 *   <li>유저 프로필 이미지 표시 — DB 조회 후 필요 시 서버 다운로드 ({@link #setUserImage})</li>
 *   <li>미확인 메시지 배지 카운트 표시 / 초기화 ({@link #initBadge})</li>
 *   <li>프로필 확인 완료 서버 신호 전송 ({@link #notifyProfileCheckDone})</li>
 * </ul>
 *
 * <h3>프로필 이미지 로드 우선순위</h3>
 * <ol>
 *   <li>ARGO 팀 번호 → {@code app_icon} 고정 이미지</li>
 *   <li>{@link ChatRoomFragment.ChatRoomContent#getProfileImg()} 캐시 → 즉시 표시, 없으면 성별 기본 이미지</li>
 *   <li>DB 저장 유저 정보 → {@link DbExecutor} 비동기 조회</li>
 *   <li>{@code needThumbImg} 이면 서버 다운로드 ({@link ApiHelper#userThumbImgDownload}) → DB 저장</li>
 * </ol>
 *
 * <h3>리소스 정리</h3>
 * <p>
 * {@link #remove(ChatRoomFragment.ChatRoomContent)} 오버라이드로 아이템 삭제 시
 * 연결된 Bitmap 을 {@link Bitmap#recycle()} 호출 후 부모 remove 수행.
 * </p>
 */
public class ChatRoomAdapter extends ArrayAdapter<ChatRoomFragment.ChatRoomContent> {

    /**
     * 아이템이 어댑터에 추가되지 않음을 나타내는 센티넬 값.
     * {@link #findPosition}, {@link #findArgoTeam} 의 미발견 반환값.
     */
    public static final int NOT_ADDED = -1;

    /** 아이템 뷰 생성에 사용되는 컨텍스트. */
    private Context mContext;

    /**
     * @param context        컨텍스트
     * @param resourceLayout 아이템 레이아웃 리소스 ID
     */
    public ChatRoomAdapter(@NonNull Context context, int resourceLayout) {
        // The layout id is stored by the parent, but getView always inflates item_chat_room
        // itself.
        super(context, resourceLayout);
        mContext = context;
    }

    // =========================================================================
    // 내부 뷰 홀더
    // =========================================================================

    /**
     * 채팅방 목록 아이템 뷰 홀더.
     *
     * <p>
     * {@code item_chat_room.xml} 의 각 View 참조를 캐시한다.
     * {@code userCallNumber} 는 비동기 이미지 로드 콜백에서
     * 해당 뷰가 여전히 같은 유저를 가리키는지 확인하는 데 사용된다.
     * </p>
     */
    public class ChatRoomItemHolder {
        RadiusImageView profileView;   // 유저 프로필 이미지
        TextView nameView;             // 유저 표시 이름
        TextView chatTextView;         // 마지막 채팅 메시지 미리보기
        ImageView chatImageView;       // 미디어 메시지 타입 아이콘 (사진/동영상/통화)
        TextView clockView;            // 마지막 활동 시간 (당일: 시:분 / 과거: yyyy/MM/dd)
        TextView badgeView;            // 미확인 메시지 수 배지 — 0이면 GONE

        /**
         * 현재 뷰 홀더에 바인딩된 유저 CallNumber.
         * 비동기 콜백에서 홀더가 여전히 같은 유저를 가리키는지 검증해
         * 스테일 데이터 덮어쓰기를 방지한다.
         */
        String userCallNumber;

        /**
         * Holders are created only inside getView, so every cached convertView carries this holder
         * type as its tag.
         */
        private ChatRoomItemHolder() {}
    }

    // =========================================================================
    // 프로필 이미지 로드 헬퍼
    // =========================================================================

    /** ValueDispatchCallable 0 의 진입점. */
    public static UserInfo lookupUser(String userCallNumber) {
        return queryUser(userCallNumber);
    }

    /**
     * DB 질의 로직 — {@link DbExecutor#query} 에서 실행된다.
     *
     * @param userCallNumber 조회할 유저 CallNumber
     * @return 유저 정보 (DBHelper 가 없으면 null)
     */
    private static UserInfo queryUser(String userCallNumber) {
        DBHelper helper = DBHelper.getInstance();
        return (helper != null) ? helper.getUser(userCallNumber) : null;
    }

    /**
     * DB 조회 결과를 받아 처리한다.
     *
     * <p>
     * {@code needThumbImg} 가 true 이고 뷰 홀더가 여전히 동일 유저를 가리킬 때만
     * 서버 다운로드를 시작한다. (스테일 뷰 감지)
     * </p>
     *
     * @param callNumber 로드 시작 시점의 유저 CallNumber
     * @param holder     뷰 홀더
     * @param item       채팅방 아이템
     * @param info       DB 조회 결과 (null 이면 무시)
     */
    private void onUserLoaded(String callNumber, ChatRoomItemHolder holder, ChatRoomFragment.ChatRoomContent item, UserInfo info) {
        if (info != null && info.getNeedThumbImg()) {
            // getView overwrites userCallNumber each time a recycled row is rebound. If the query
            // returns after the row has moved to another user, no download is started for the old
            // user.
            if (callNumber.equals(holder.userCallNumber)) {
                thumbImgDownload(callNumber, holder, item);
            }
        }
    }

    /** DB 조회 결과 전달 (AdapterResultCallback 0 에서 호출). */
    public static void applyUserImage(ChatRoomAdapter adapter, String callNumber, ChatRoomItemHolder holder, ChatRoomFragment.ChatRoomContent item, UserInfo info) {
        adapter.onUserLoaded(callNumber, holder, item, info);
    }

    // =========================================================================
    // 이미지 설정
    // =========================================================================

    /**
     * 유저 프로필 이미지를 {@link ChatRoomItemHolder#profileView} 에 설정한다.
     *
     * <h3>처리 순서</h3>
     * <ol>
     *   <li>ARGO 팀 번호 → {@code app_icon} 고정 이미지 후 종료</li>
     *   <li>{@code bitmap} 이 null 이 아닌 경우 즉시 표시</li>
     *   <li>{@code bitmap} 이 null 이면 성별별 기본 이미지로 fallback</li>
     *   <li>{@code isForReUse} 가 true 이면 DB 에서 유저 정보를 조회해 필요 시 썸네일 다운로드</li>
     * </ol>
     *
     * @param holder       뷰 홀더 (대상 ImageView 접근)
     * @param item         채팅방 아이템 (성별, 유저 번호 제공)
     * @param bitmap       즉시 설정할 비트맵 (null 이면 기본 이미지 사용)
     * @param isForReUse   true 이면 DB 조회 및 썸네일 다운로드 여부 판단 수행
     */
    final void setUserImage(ChatRoomItemHolder holder, ChatRoomFragment.ChatRoomContent item, Bitmap bitmap, boolean isForReUse) {
        // ARGO 팀 번호는 고정 이미지를 사용하여 조기 반환
        if (ArgoConstants.isArgoTeam(item.getUserCallNumber())) {
            holder.profileView.setImageResource(R.drawable.app_icon);
            return;
        }

        // 즉시 표시: 전달된 bitmap → 성별 기본 이미지
        if (bitmap != null) {
            holder.profileView.setImageBitmap(bitmap);
        } else {
            // 성별 기본 프로필 이미지로 fallback
            holder.profileView.setImageResource(
                    GlobalApplication.getDefaultProfileResId(item.getGenderCode()));
        }

        // isForReUse = true 이면 DB 조회 후 썸네일이 필요한지 확인
        if (isForReUse) {
            // The number is captured before the asynchronous DB query, so onUserLoaded compares
            // what was requested with whatever the holder shows when the result arrives.
            String assignedNumber = item.getUserCallNumber();
            DbExecutor.query(
                    () -> queryUser(assignedNumber),
                    info -> onUserLoaded(assignedNumber, holder, item, info));
        }
    }

    // =========================================================================
    // 썸네일 다운로드
    // =========================================================================

    /**
     * 프로필 썸네일 서버 다운로드.
     *
     * <p>
     * 성공 시: DB 저장 → 바이트 배열로 Bitmap 생성 → {@code item.setProfileImg()} 갱신
     * → 홀더가 같은 유저면 {@link #setUserImage} 재호출 + {@link #notifyProfileCheckDone} 호출
     * </p>
     * <p>
     * 404 실패 시: DB 의 {@code needThumbImg}, {@code needProfileImg} 플래그 리셋
     * </p>
     */
    private void thumbImgDownload(String userCallNumber,
                                  ChatRoomItemHolder holder, ChatRoomFragment.ChatRoomContent item) {
        CustomLog.d("ARGO", "userThumbImgDownload CALL : " + userCallNumber + " " + item.getName());
        ApiHelper.getInstance().userThumbImgDownload(userCallNumber,
                new CallbackHandler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // A null body is treated as no image. Nothing is saved or decoded, and the
                        // server is not told the check is done.
                        if (responseBody == null) return;

                        try {
                            // DB 에 썸네일 저장
                            DbExecutor.execute(() -> updateProfileImg(userCallNumber, responseBody));

                            CustomLog.d("ARGO", "userThumbImgDownload onSuccess : " + userCallNumber
                                    + " === holder : " + holder.userCallNumber
                                    + " === item : " + item.getUserCallNumber());

                            // 아이템에 캐시 갱신 후 현재 뷰 홀더가 같은 유저면 새 이미지 반영
                            Bitmap decoded = Utils.byteArrayToBitmap(responseBody, 200, 200);
                            // The decoded bitmap is cached on the item even if the row now shows
                            // someone else, so a later getView for this item displays it without
                            // downloading again.
                            item.setProfileImg(decoded);
                            if (holder.userCallNumber.equals(userCallNumber)) {
                                // isForReUse is false here. Passing true would query the DB again
                                // and could start another download while the needThumbImg flag is
                                // still set.
                                setUserImage(holder, item, decoded, false /*isForReUse*/);
                            }

                            // 서버에 프로필 확인 완료 신호 전송
                            notifyProfileCheckDone(userCallNumber);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        CustomLog.d("ARGO", "userThumbImgDownload onFailure : " + userCallNumber
                                + " === holder : " + holder.userCallNumber
                                + " === item : " + item.getUserCallNumber());

                        // 서버 응답이 404 이면 DB 의 썸네일/프로필 요청 플래그 해제
                        if (item.getUserCallNumber().equals(userCallNumber) && statusCode == 404) {
                            DbExecutor.execute(() -> clearThumbFlags(userCallNumber));
                        }
                    }

                    /**
                     * {@code needThumbImg}, {@code needProfileImg} 플래그를 false 로 초기화한다.
                     *
                     * @param userCallNumber 대상 유저 CallNumber
                     */
                    private void clearThumbFlags(String userCallNumber) {
                        DBHelper helper = DBHelper.getInstance();
                        if (helper == null) return;
                        UserInfo user = helper.getUser(userCallNumber);
                        // A user missing from the DB is left alone; no new row is created just to
                        // clear the flags.
                        if (user == null) return;
                        user.setNeedThumbImg(false);
                        user.setNeedProfileImg(false);
                        helper.updateUser(userCallNumber, user);
                    }

                    /**
                     * 다운로드한 이미지 바이트 배열을 DB 에 저장한다.
                     *
                     * @param userCallNumber 대상 유저 CallNumber
                     * @param imageData      다운로드한 이미지 바이트 배열
                     */
                    private void updateProfileImg(String userCallNumber, byte[] imageData) {
                        DBHelper helper = DBHelper.getInstance();
                        if (helper != null) {
                            helper.updateUserProfileImg(userCallNumber, imageData, null);
                        }
                    }
                });
    }

    /**
     * 서버에 유저 프로필 확인 완료를 알린다. 썸네일 다운로드 성공 후 호출된다.
     *
     * @param userCallNumber 대상 유저 번호
     */
    final void notifyProfileCheckDone(String userCallNumber) {
        ApiHelper.getInstance().notifyProfileCheckDone(userCallNumber, new CallbackHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d("ARGO", "notifyProfileCheckDone onSuccess : " + userCallNumber);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    // =========================================================================
    // 리스트 조회 헬퍼
    // =========================================================================

    /**
     * ARGO 팀 채팅방의 현재 위치를 반환한다.
     *
     * @return ARGO 팀 채팅방의 인덱스, 없으면 {@link #NOT_ADDED} (-1)
     */
    public int findArgoTeam() {
        // This is a linear scan and returns the first match, so if two rows carry the team number,
        // only the first is found.
        for (int i = 0; i < getCount(); i++) {
            ChatRoomFragment.ChatRoomContent item = getItem(i);
            if (item != null && ArgoConstants.isArgoTeam(item.getUserCallNumber())) {
                return i;
            }
        }
        return NOT_ADDED;
    }

    /**
     * 특정 유저의 채팅방 아이템 위치를 찾는다.
     *
     * @param userCallNumber 찾을 유저 CallNumber
     * @return 아이템의 인덱스, 없으면 {@link #NOT_ADDED} (-1)
     */
    public int findPosition(String userCallNumber) {
        for (int i = 0; i < getCount(); i++) {
            ChatRoomFragment.ChatRoomContent item = getItem(i);
            // If any item has a null call number, this throws NullPointerException. A null
            // argument never matches and returns NOT_ADDED.
            if (item != null && item.getUserCallNumber().equals(userCallNumber)) {
                return i;
            }
        }
        return NOT_ADDED;
    }

    // =========================================================================
    // ArrayAdapter 오버라이드
    // =========================================================================

    /**
     * 채팅방 아이템 뷰를 생성하거나 재사용하고 데이터를 바인딩한다.
     *
     * <p>
     * {@code convertView} 가 null 이면 레이아웃 inflate 후 {@link ChatRoomItemHolder} 에
     * View 참조를 캐시한다. 재사용 시 캐시된 홀더에서 바로 데이터를 바인딩한다.
     * </p>
     *
     * <h3>유저 프로필 이미지</h3>
     * <ul>
     *   <li>ARGO 팀 번호 → {@code app_icon} (고정 이미지, DB 조회 없음)</li>
     *   <li>그 외 → {@link #setUserImage} 호출 (캐시/기본 이미지 표시 후 DB 조회로 필요 시 서버 다운로드 시작)</li>
     * </ul>
     *
     * <h3>채팅 미리보기</h3>
     * <p>{@code chat} 이 null 이거나 빈 문자열이면 텍스트를 빈 문자열로 초기화한다.</p>
     *
     * <h3>마지막 활동 시간 표시 규칙</h3>
     * <ul>
     *   <li>당일: {@code HH:mm}</li>
     *   <li>과거: {@code yyyy/MM/dd}</li>
     * </ul>
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ChatRoomItemHolder chatRoomItemHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_chat_room, parent, false);

            // 재사용을 위해 View 참조를 홀더에 캐시
            chatRoomItemHolder = new ChatRoomItemHolder();
            chatRoomItemHolder.profileView = convertView.findViewById(R.id.chat_room_item_user_img);
            chatRoomItemHolder.nameView = convertView.findViewById(R.id.chat_room_item_name);
            chatRoomItemHolder.chatTextView = convertView.findViewById(R.id.chat_room_item_msg_text);
            chatRoomItemHolder.chatImageView = convertView.findViewById(R.id.chat_room_item_msg_img);
            chatRoomItemHolder.clockView = convertView.findViewById(R.id.chat_room_item_clock);
            chatRoomItemHolder.badgeView = convertView.findViewById(R.id.chat_room_badge);
            convertView.setTag(chatRoomItemHolder);
        } else {
            chatRoomItemHolder = (ChatRoomItemHolder) convertView.getTag();
        }

        ChatRoomFragment.ChatRoomContent item = getItem(position);
        String userCallNumber = item.getUserCallNumber();
        // This must be set before setUserImage so that asynchronous callbacks started from this
        // bind compare against the user now shown.
        chatRoomItemHolder.userCallNumber = userCallNumber;

        // 프로필 이미지 설정 (ARGO 팀 번호는 내부에서 고정 이미지 처리)
        setUserImage(chatRoomItemHolder, item, item.getProfileImg(), true /* 재사용 */);
        // 캐시된 프로필 이미지가 있으면 재활용, 없으면 성별 기본 이미지로 fallback

        // 유저 이름 표시 — ARGO 팀은 고정 이름 사용
        if (ArgoConstants.isArgoTeam(item.getUserCallNumber())) {
            chatRoomItemHolder.nameView.setText(mContext.getString(R.string.team_name));
        } else {
            String name = item.getName();
            if (name != null) {
                chatRoomItemHolder.nameView.setText(name); // 유저 표시명 설정
            }
        }

        // 마지막 채팅 미리보기 텍스트 설정
        String userSendChat = item.getChat();

        if (userSendChat != null && !userSendChat.equals("")) {
            chatRoomItemHolder.chatTextView.setText(userSendChat);
        } else {
            chatRoomItemHolder.chatTextView.setText("");
        }

        // 미확인 메시지 배지 — 0 이면 숨김, 그 외에는 숫자 표시
        int badgeCount = item.getBadgeCnt();

        // A negative count is not hidden and would be shown as a number.
        if (badgeCount == 0) {
            chatRoomItemHolder.badgeView.setVisibility(View.GONE);
        } else {
            chatRoomItemHolder.badgeView.setVisibility(View.VISIBLE);
            chatRoomItemHolder.badgeView.setText("" + badgeCount);
        }

        // 마지막 메시지 타입에 따라 미디어 아이콘 표시
        int msgType = item.getChatType();

        // Only 10, 11 and 14 through 17 are handled. Any other type leaves the icon and visibility
        // from the row's previous binding.
        if (msgType == 10) {
            // 텍스트
            chatRoomItemHolder.chatImageView.setVisibility(View.GONE);
            chatRoomItemHolder.chatImageView.setImageDrawable(null);
        } else if (msgType == 14) {
            // 동영상
            chatRoomItemHolder.chatImageView.setVisibility(View.VISIBLE);
            chatRoomItemHolder.chatImageView.setImageResource(R.drawable.icon_mov);
        } else if (msgType == 11) {
            // 사진
            chatRoomItemHolder.chatImageView.setVisibility(View.VISIBLE);
            chatRoomItemHolder.chatImageView.setImageResource(R.drawable.icon_img);
        } else if (msgType == 15) {
            // 통화 성공
            chatRoomItemHolder.chatImageView.setImageResource(R.drawable.icon_call_o);
            chatRoomItemHolder.chatImageView.setVisibility(View.VISIBLE);
        } else if (msgType == 16) {
            // 통화 실패
            chatRoomItemHolder.chatImageView.setImageResource(R.drawable.icon_call_x);
            chatRoomItemHolder.chatImageView.setVisibility(View.VISIBLE);
        } else if (msgType == 17) {
            // 통화
            chatRoomItemHolder.chatImageView.setImageResource(R.drawable.icon_call_o);
            chatRoomItemHolder.chatImageView.setVisibility(View.VISIBLE);
        }

        // 마지막 활동 시간 표시
        // 당일 → "HH:mm"  /  과거 → "yyyy/MM/dd"
        try {
            String chatTime = item.getTime(); //yyyy-MM-dd HH:mm:ss
            // The day difference and the parse below read the same item. If it is 0, only the time
            // is shown, so 2024-05-01 09:05:00 on that day shows as "09:05", and on a later day as
            // "2024/05/01".
            long diffDay_dd = Utils.calcDiffDay("yyyy-MM-dd HH:mm:ss", ((ChatRoomFragment.ChatRoomContent) getItem(position)).getTime());
            SimpleDateFormat formatUserSend = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A null or malformed time throws, the clock text is not updated, and the recycled
            // view keeps its earlier value.
            Date dateUserSend = formatUserSend.parse(chatTime);
            SimpleDateFormat formatUserSendDateOutput;

            if (diffDay_dd == 0) {
                // 채팅 보낸 시간이 오늘 → "HH:mm" 표시
                formatUserSendDateOutput = new SimpleDateFormat("HH:mm");
                chatTime = formatUserSendDateOutput.format(dateUserSend);
            } else {
                // 과거 채팅 → "yyyy/MM/dd" 표시
                formatUserSendDateOutput = new SimpleDateFormat("yyyy/MM/dd");
                chatTime = formatUserSendDateOutput.format(dateUserSend);
            }

            chatRoomItemHolder.clockView.setText(chatTime);
        } catch (IllegalArgumentException | ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    // =========================================================================
    // 아이템 조작 오버라이드
    // =========================================================================

    /**
     * 지정한 위치의 채팅방 아이템 배지 카운트를 0 으로 초기화한다.
     *
     * @param position 배지를 초기화할 아이템 위치
     */
    public void initBadge(int position) {
        ChatRoomFragment.ChatRoomContent item = getItem(position);
        // Only the data is changed. The caller must call notifyDataSetChanged for the badge to
        // disappear from the screen.
        item.setBadgeCnt(0); // 어댑터 데이터 레벨에서 배지 초기화
    }

    /**
     * 주어진 Comparator 로 채팅방 목록을 정렬한다. 부모 구현에 위임한다.
     *
     * @param comparator 적용할 정렬 기준
     */
    @Override
    public void sort(@NonNull Comparator<? super ChatRoomFragment.ChatRoomContent> comparator) {
        super.sort(comparator);
    }

    /**
     * 채팅방 아이템을 어댑터에서 삭제하며 연결된 Bitmap 을 명시적으로 해제한다.
     *
     * <p>
     * {@link ChatRoomFragment.ChatRoomContent#getProfileImg()} 가 null 이 아닌 경우
     * {@link Bitmap#recycle()} 을 호출한 뒤 부모 {@link ArrayAdapter#remove} 를 호출하여
     * 목록에서 아이템을 제거한다.
     * </p>
     *
     * @param object 삭제할 채팅방 아이템 데이터 객체
     */
    @Override
    public void remove(ChatRoomFragment.ChatRoomContent object) {
        if (object.getProfileImg() != null) {
            // A recycled bitmap can no longer be drawn, so this must run only for an item that is
            // no longer on screen and whose bitmap no other view shares. Items dropped through
            // clear() or a replacement list are not recycled here.
            object.getProfileImg().recycle(); // 연결된 비트맵 메모리 즉시 반환
        }
        super.remove(object); // 부모 remove 호출
    }
}
