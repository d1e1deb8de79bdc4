package com.zendaza.argo.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;


import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.google.gson.reflect.TypeToken;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.ChatDialogActivity;
import com.zendaza.argo.Activity.main.RecommendVideoActivity;
import com.zendaza.argo.Adapter.ChatRoomAdapter;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatRoomFragment extends BaseFragment implements FragmentLifeCycle {


    private View mView;

    private ChatRoomAdapter mChatRoomAdapter;

    private ViewGroup mRecommendHeader;

    private HashMap<String, Integer> mBadgeCounter;



    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(final Message msg) {
            if (!ChatRoomFragment.this.isAdded()) {
                return;
            }

            switch (msg.what) {


                case UPDATE_ROOM_CONTENT:


                    mChatRoomAdapter.sort(comparator);
                    mChatRoomAdapter.notifyDataSetChanged();
                    break;
            }


        }
    };

    @Override
    public void onPauseFragment() {
        onPause();
    }

    @Override
    public void onResumeFragment() {
        onResume();
    }


    public class ChatRoomContent {
        private String userCallNumber;

        private String name;
        private String chat;
        private String time;
        private String genderCode;

        private Bitmap profileImg;

        private int badgeCnt;

        private int chatType;

        public ChatRoomContent(String userCallNumber, String name, String chat, String time, String genderCode,Bitmap profileImg, int chatType) {
            this.userCallNumber = userCallNumber;
            this.name = name;
            this.chat = chat;
            this.time = time;
            this.genderCode = genderCode;
            this.profileImg = profileImg;
            this.chatType = chatType;
            this.badgeCnt = 0;
        }


        public int getBadgeCnt() {
            return badgeCnt;
        }

        public String getChat() {
            return chat;
        }

        public int getChatType() {
            return chatType;
        }

        public String getGenderCode() {
            return genderCode;
        }

        public String getName() {
            return name;
        }

        public Bitmap getProfileImg() {
            return profileImg;
        }

        public String getTime() {
            return time;
        }

        public String getUserCallNumber() {
            return userCallNumber;
        }


        public void setBadgeCnt(int badgeCnt) {
            this.badgeCnt = badgeCnt;
        }

        public void setChat(String chat) {
            this.chat = chat;
        }

        public void setChatType(int chatType) {
            this.chatType = chatType;
        }


        public void setGenderCode(String genderCode) {
            this.genderCode = genderCode;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProfileImg(Bitmap profileImg) {
            this.profileImg = profileImg;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUserCallNumber(String userCallNumber) {
            this.userCallNumber = userCallNumber;
        }
    }


    private static final int UPDATE_ROOM_CONTENT = 100;

    private void addArgoTeamChat() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserCallNumber("YYYYYYYY");
        userInfo.setUserName(getString(AppResources.string.team_name));
        userInfo.setBirthYear("2000");
        userInfo.setGenderCode("M");
        userInfo.setCountryCode("KR");

        userInfo.setLikeItCount("0");
        userInfo.setLanguageCode("ko");
        userInfo.setTimezone("Asia/Seoul");
        userInfo.setAppType(ArgoConstants.APP_TYPE);
        userInfo.setUserStatus("USE");
        userInfo.setUserType("0");
        userInfo.setUserStatusModDateGMT("");
        userInfo.setAccountPauseStopDateGMT("");
        userInfo.setModDateGMT("");

        DBHelper.getInstance().insertUser(userInfo);

        FriendItem item = new FriendItem();
        item.setFriendStatusCode("NONE");
        item.setFriendUserCallNumber("YYYYYYYY");
        item.setFriendUser(userInfo);
        item.setRelationStatus(ArgoConstants.FriendRequestSubType.RECV.ordinal());
        item.setModDateGMT(userInfo.getModDateGMT());

        DBHelper.getInstance().insertFriend(item);

        // 프로필 이미지
        final BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(AppResources.drawable.app_icon);
        final Bitmap thumbBitmap = drawable.getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final byte[] thumbImg = stream.toByteArray();

        DBHelper.getInstance().insertProfileImg(userInfo.getUserCallNumber(), thumbImg);

        // 채팅 기록
        final ChatContent chatContent = new ChatContent(true, 10, "This is our ARGO TEAM function. We will bestow users with premium chat functions for communication purposes to make our ecosystem better.");
        DBHelper.getInstance().saveChatArchive("YYYYYYYY", chatContent);
        DBHelper.getInstance().insertLastChat("YYYYYYYY", chatContent);


        final ChatRoomContent roomContent = makeRoomContent("YYYYYYYY", chatContent);
        mChatRoomAdapter.add(roomContent);
        mChatRoomAdapter.sort(comparator);
        mChatRoomAdapter.notifyDataSetChanged();

        if (MainActivity.getThis() != null) {
            MainActivity.getThis().recvArgoTeamChat("YYYYYYYY", "This is our ARGO TEAM function. We will bestow users with premium chat functions for communication purposes to make our ecosystem better.");
        }

        Utils.putSharedPrefString(getString(AppResources.string.team_name), "YYYYYYYY");

    }

    private static final Comparator<ChatRoomContent> comparator = new Comparator<ChatRoomContent>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ChatRoomContent lhs, ChatRoomContent rhs) {
            return collator.compare(rhs.getTime(), lhs.getTime());
        }
    };

    private void applyRoomContent(final String userCallNumber, boolean countBadge, final ChatRoomContent content) {
        if (content != null) {
            if (countBadge) {
                if (mBadgeCounter.containsKey(userCallNumber)) {
                    mBadgeCounter.put(userCallNumber, mBadgeCounter.get(userCallNumber) + 1);
                } else {
                    mBadgeCounter.put(userCallNumber, 1);
                }

                content.setBadgeCnt(mBadgeCounter.get(userCallNumber));
            }

            changeChatTabBadge();

            final int position = mChatRoomAdapter.findPosition(userCallNumber);
            if (position == ChatRoomAdapter.NOT_ADDED) {
                mChatRoomAdapter.add(content);
            } else {
                ChatRoomContent room = (ChatRoomContent) mChatRoomAdapter.getItem(position);
                room.setBadgeCnt(content.getBadgeCnt());
                room.setChat(content.getChat());
                room.setChatType(content.getChatType());
                room.setTime(content.getTime());
            }
        }

        mChatRoomAdapter.sort(comparator);
        mChatRoomAdapter.notifyDataSetChanged();
        renewMessageListVisibility();
    }

    private void changeChatTabBadge() {
        int sumBadge = 0;
        for (String call : mBadgeCounter.keySet()) {
            sumBadge = sumBadge + mBadgeCounter.get(call);
        }
        ((MainActivity) getActivity()).changeChatTabBadge(sumBadge);
    }

    private void checkArgoTeam(HashMap<String, ChatContent> lastChatList) {
        ArgoConstants.MY_TEAM_CALL_NUMBER = Utils.getSharedPrefString(getString(AppResources.string.team_name), "YYYYYYYY");
        CustomLog.d("ARGO", "MY_TEAM_CALL_NUMBER : "+ArgoConstants.MY_TEAM_CALL_NUMBER);

        CustomLog.d("ARGO", "loadAllChatArchive : length = " + lastChatList.keySet().size());

        boolean isArgoTeam = false;
        for (Map.Entry<String, ChatContent> entry : lastChatList.entrySet()) {
            CustomLog.d("ARGO", "loadAllChatArchive : " + entry.getKey() + " - " + entry.getValue().getMsg());
            if (ArgoConstants.isArgoTeam(entry.getKey())) {
                isArgoTeam = true;

            }
        }

        if (ArgoConstants.isArgoTeam(ArgoConstants.MY_CALL_NUMBER)) {
            isArgoTeam = true;

        }

        if (!isArgoTeam) {
            CustomLog.d("ARGO","checkArgoTeam : add");
        }

    }

    private void clearBadgeCounter(HashMap<String, ChatContent> lastChatList) {

        if (mBadgeCounter.isEmpty() || lastChatList.size() == mBadgeCounter.size()) {
            return;
        }

        ArrayList<String> lastCalls = new ArrayList<>();
        lastCalls.addAll(lastChatList.keySet());


        ArrayList<String> removeCalls = new ArrayList<>();
        for (String call : mBadgeCounter.keySet()) {
            if (!lastCalls.contains(call)) {
                removeCalls.add(call);
            }
        }

        for (String removeCall : removeCalls) {
            mBadgeCounter.remove(removeCall);
        }

    }

    private void friendProfileChange(final String userCallNumber) {
        final int position = mChatRoomAdapter.findPosition(userCallNumber);

        if (position != ChatRoomAdapter.NOT_ADDED) {
            byte[] userThumbImg = DBHelper.getInstance().getUserThumbImg(userCallNumber);

            if (userThumbImg != null && userThumbImg.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(userThumbImg, 0, userThumbImg.length);
                ((ChatRoomContent) mChatRoomAdapter.getItem(position)).setProfileImg(bitmap);
                mChatRoomAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initBadgeCounter() {
        String strBadgeCounter = Utils.getSharedPrefString(getString(AppResources.string.pref_badge_counter));

        mBadgeCounter = new HashMap<>();
        if (strBadgeCounter != null) {
            // 객체 변환
            mBadgeCounter = (HashMap) Utils.parseJsonData(strBadgeCounter, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
        }



    }

    private void initComponent() {
        mChatRoomAdapter = new ChatRoomAdapter(getContext(), android.R.layout.simple_list_item_1);

        final ListView listView = (ListView) mView.findViewById(AppResources.id.chatting_room_list);
        listView.setAdapter(mChatRoomAdapter);
        listView.setOnItemClickListener(this::openRoomChat);
        listView.setOnItemLongClickListener(this::showExitRoomDialog);

        if (ArgoConstants.isGuroja) {
            //__GURUJA__
            mView.findViewById(AppResources.id.appbar_container).setVisibility(View.GONE);
        }

        initBadgeCounter();

        loadAllChatArchive();

        renewMessageListVisibility();

        initRecommendHeader();
    }

    private void initRecommendHeader() {
        mRecommendHeader = (ViewGroup) mView.findViewById(AppResources.id.recommend_video_header);
        mRecommendHeader.setVisibility(View.GONE);
        mRecommendHeader.setOnClickListener(this::openRecommendVideo);


        if (ArgoConstants.isGuroja) {
            //__GURUJA__
            mView.findViewById(AppResources.id.recommend_video_header_tv).setVisibility(View.GONE);
        }
    }

    /*
    함수 : handleArchiveLoaded
    설명 : 로드된 아카이브를 화면에 반영한다.
     */
    public static void handleArchiveLoaded(ChatRoomFragment fragment, Object[] result) {
        fragment.applyLoadedArchive(result);
    }

    /*
    함수 : onRoomItemClick
    설명 : 채팅방 아이템 클릭시 처리
            채팅방 오픈
     */
    public static void onRoomItemClick(ChatRoomFragment fragment, AdapterView<?> parent, View view, int position, long id) {
        fragment.openRoomChat(parent, view, position, id);
    }

    /*
    함수 : onRoomContentLoaded
    설명 : 대화방을 추가
     */
    public static void onRoomContentLoaded(ChatRoomFragment fragment, String userCallNumber, boolean countBadge, ChatRoomContent content) {
        fragment.applyRoomContentIfAdded(userCallNumber, countBadge, content);
    }

    /*
        함수 : openRoomChat
        설명 : 채팅방을 오픈함
     */
    private void openRoomChat(AdapterView<?> parent, View view, int position, long id) {
        final String userCallNumber = ((ChatRoomContent) mChatRoomAdapter.getItem(position)).getUserCallNumber();

        startChatActivity(userCallNumber);
    }

    static boolean onRoomItemLongClick(ChatRoomFragment fragment, AdapterView<?> parent, View view, int position, long id) {
        return fragment.showExitRoomDialog(parent, view, position, id);
    }

    private boolean showExitRoomDialog(AdapterView<?> parent, View view, int position, long id) {
        if (mChatRoomAdapter.getItem(position) == null) {
            return true;
        }

        final String roomCallNumber = ((ChatRoomContent) mChatRoomAdapter.getItem(position)).getUserCallNumber();
        if (ArgoConstants.isArgoTeam(roomCallNumber)) {
            return true;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String exitMessage = getString(AppResources.string.LN_CHAT_EXIT_MSG);
        // 메시지와 취소 불가 설정
        builder.setMessage(exitMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), (dialog,which) -> {
            final int currentPosition = mChatRoomAdapter.findPosition(roomCallNumber);
            if (currentPosition != ChatRoomAdapter.NOT_ADDED) {
                removeRoom(currentPosition);
            }
        });
        builder.setNegativeButton(getString(AppResources.string.LN_CANCEL), ignoreDialogClick());
        builder.create().show();

        return true;
    }

    /*
    함수 : ignoreDialogClick
    설명 : 아무 동작도 하지 않는 다이얼로그 리스너
     */
    private static DialogInterface.OnClickListener ignoreDialogClick() {
        return (dialog, which) -> {
        };
    }

    // DialogClickDispatcher 13 의 진입점: 같은 무동작 리스너.
    public static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    // FragmentClickListener 0 의 진입점.
    public static void onRecommendHeaderClick(ChatRoomFragment fragment, View view) {
        fragment.openRecommendVideo(view);
    }

    // FragmentCallable 의 진입점: 대화방 아이템을 만든다.
    public static ChatRoomContent loadRoomContent(ChatRoomFragment fragment, String userCallNumber) {
        return fragment.buildRoomContent(userCallNumber);
    }

    private void openRecommendVideo(View view) {
        startActivityForResult(new Intent(getContext(), RecommendVideoActivity.class), 0);
    }

    /*
    함수 : applyLoadedArchive
    설명 : 로드된 대화 목록을 어댑터에 반영한다.
     */
    private void applyLoadedArchive(Object[] result) {
        if (!isAdded()) {
            return;
        }

        final HashMap<String, ChatContent> lastChatList = (HashMap<String, ChatContent>) result[0];
        final List<ChatRoomContent> newContents = (List<ChatRoomContent>) result[1];

        // 아르고 팀이 있는지 확인
        checkArgoTeam(lastChatList);

        // 지워진 계정에 대한 뱃지 처리
        clearBadgeCounter(lastChatList);


        mChatRoomAdapter.setNotifyOnChange(false);
        try {
            mChatRoomAdapter.clear();

            for (ChatRoomContent content : newContents) {
                final String userCallNumber = content.getUserCallNumber();

                if (mBadgeCounter.containsKey(userCallNumber)) {
                    content.setBadgeCnt(mBadgeCounter.get(userCallNumber));
                }

                final int position = mChatRoomAdapter.findPosition(userCallNumber);
                if (position == ChatRoomAdapter.NOT_ADDED) {
                    mChatRoomAdapter.add(content);
                } else {
                    mChatRoomAdapter.remove((ChatRoomContent) mChatRoomAdapter.getItem(position));
                    mChatRoomAdapter.add(content);
                }
            }

            if (!newContents.isEmpty()) {
                changeChatTabBadge();
            }

            mChatRoomAdapter.sort(comparator);
        } finally {
            mChatRoomAdapter.setNotifyOnChange(true);
            mChatRoomAdapter.notifyDataSetChanged();
        }
        renewMessageListVisibility();
    }

    /*
  함수 : buildRoomContent
  설명 : 채팅방의 마지막 메시지로 대화방 정보를 구성함.
   */
    private ChatRoomContent buildRoomContent(String userCallNumber) {
        DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper == null) {
            return null;
        }

        final HashMap<String, ChatContent> lastChatList = dbHelper.getLastChatList();
        if (lastChatList == null || lastChatList.isEmpty()) {
            return null;
        }

        final ChatContent chatContent = lastChatList.get(userCallNumber);
        if (chatContent == null) {
            return null;
        }

        try {
            return makeRoomContent(userCallNumber, chatContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    private void applyRoomContentIfAdded(String userCallNumber, boolean countBadge, ChatRoomContent content) {
        if (isAdded() && mChatRoomAdapter != null) {
            applyRoomContent(userCallNumber, countBadge, content);
        }
    }

    /*
     *   함수 : loadAllChatArchive
     *   설명 : 모든 대화 목록을 로드하고, 읽지 않은 대화 내용에 대해서는 뷰를 변경한다.
     */
    private void loadAllChatArchive() {
        final String USER_TEAM_NAME = getString(AppResources.string.team_name);
        final String MSG_RECV_IMAGE = getString(AppResources.string.LN_CHAT_RECV_IMAGE2);
        final String MSG_SEND_IMAGE = getString(AppResources.string.LN_CHAT_SEND_IMAGE);


        final String MSG_CHAT_CANCEL = getString(AppResources.string.LN_FRIEND_DIRECTCALL_CANCEL);
        final String MSG_CHAT_REJECT = getString(AppResources.string.LN_FRIEND_DIRECTCALL_REJECT);


        Observable<Object[]> lastChatObservable = Observable.fromCallable(() -> {

            final HashMap<String, ChatContent> lastChatList = DBHelper.getInstance().getLastChatList();

            // 마지막 채팅에 썸네일 이미지를 사용함
            final HashMap<String, byte[]> thumbImgList =  DBHelper.getInstance().getChatRoomThumbImgs();


            final ArrayList<ChatRoomContent> newContents = new ArrayList<>();

            for (String userCallNumber : lastChatList.keySet()) {
                final ChatContent chatContent = lastChatList.get(userCallNumber);
                final UserInfo user = DBHelper.getInstance().getUser(userCallNumber);

                if (user == null) {
                    if (!ArgoConstants.isArgoTeam(userCallNumber)) {
                        continue;
                    }
                }

                final String name;
                if (user != null) {
                    name = user.getUserNameWithAppType();
                }
                else {
                    name = USER_TEAM_NAME;
                }


                final String genderCode = (user != null) ? user.getGenderCode() : "N";

                int chatType = chatContent.getType();
                String msg = chatContent.getMsg();

                if (chatType == 10) {
                    // 콤마 코드가 있는 경우(과거 호환) 분할
                    if (msg.contains("\u11a0")) {
                        if (chatContent.isRecved()) {
                            msg = msg.substring(msg.lastIndexOf("\u11a0") + 1, msg.length());
                        } else {
                            msg = msg.substring(0, msg.lastIndexOf("\u11a0"));
                        }
                    }
                }
                else if (chatType == 14) {
                    msg = "파일";
                }
                else if (chatType == 11) {
                    if (chatContent.isRecved()) {
                        msg = String.format(MSG_RECV_IMAGE, name);
                    } else {
                        msg = MSG_SEND_IMAGE;
                    }
                }
                else if (chatType == 15) {
                    msg =  MSG_CHAT_CANCEL;

                }
                else if (chatType == 16) {
                    msg =  MSG_CHAT_REJECT;
                }

                byte[] thumbImg = thumbImgList.get(userCallNumber);
                Bitmap profileImg = Utils.createThumbnail(thumbImg);
                ChatRoomContent content = new ChatRoomContent(userCallNumber, name, msg, chatContent.getTime(), genderCode, profileImg, chatType);
                newContents.add(content);
            }

            return new Object[]{lastChatList, newContents};

        });

        lastChatObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> ChatRoomFragment.handleArchiveLoaded(this, result)
                        , error -> {
                            CustomLog.e("ARGO", "Error fetching : " + error.getMessage());
                        });


    }

    /*
   *   함수 : loadChatArchive
   *   설명 : 해당 대화방의 마지막 대화를 로드하고
   *         화면에 반영한다.
   */
    private void loadChatArchive(String userCallNumber, boolean countBadge) {

        DbExecutor.query(() -> buildRoomContent(userCallNumber)
                , content -> ChatRoomFragment.onRoomContentLoaded(this, userCallNumber, countBadge, (ChatRoomContent) content)
        );
    }


    /*
 함수 : removeRoom
 설명 : 대화방 삭제 처리
        해당 대화의 리스트를 삭제하고
        대화방 리스트를 제거한다.
        대화방 개수가 0개가 되면 안내 문구를 표시한다.
  */
    private void removeRoom(int position) {
        final String userCallNumber = ((ChatRoomContent) mChatRoomAdapter.getItem(position)).getUserCallNumber();
        mChatRoomAdapter.remove((ChatRoomContent) mChatRoomAdapter.getItem(position));

        DBHelper.getInstance().deleteChatArchive(userCallNumber);

        DBHelper.getInstance().deleteLastChat(userCallNumber);
        mBadgeCounter.remove(userCallNumber);
        changeChatTabBadge();

        renewMessageListVisibility();
    }

    /*
    함수 : renewMessageListVisibility
    설명 : 대화방 개수에 따라 문구 표시 여부 처리
     */
    private void renewMessageListVisibility() {
        if (mChatRoomAdapter.getCount() == 0) {
            mView.findViewById(AppResources.id.no_message).setVisibility(View.VISIBLE);
            mView.findViewById(AppResources.id.chatting_room_list).setVisibility(View.GONE);
        } else {
            mView.findViewById(AppResources.id.no_message).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.chatting_room_list).setVisibility(View.VISIBLE);
        }
    }

    private ChatRoomContent makeRoomContent(String userCallNumber, ChatContent chatContent) {
        CustomLog.d("ARGO", "makeRoomContent : " + userCallNumber + " " + chatContent.getMsg());

        final int type = chatContent.getType();
        String msg = chatContent.getMsg();


        Context context = GlobalApplication.getAppContext();
        if (context == null) {
            context = getContext();
        }

        if (context == null) {
            return null;
        }

        final UserInfo user = DBHelper.getInstance().getUser(userCallNumber);
        if (user == null) {
            if (!ArgoConstants.isArgoTeam(userCallNumber)) {
                return null;
            }
        }

        final String name;
        if (user != null) {
            name = user.getUserNameWithAppType();
        }
        else {
            name = context.getString(AppResources.string.team_name);
        }

        final String genderCode = (user != null) ? user.getGenderCode() : "N";


        if (type == 10) {

            // 콤마 코드가 있는 경우(과거 호환) 분할
            if (msg.contains("\u11a0")) {
                if (chatContent.isRecved()) {
                    msg = msg.substring(msg.lastIndexOf("\u11a0") + 1, msg.length());
                } else {
                    msg = msg.substring(0, msg.lastIndexOf("\u11a0"));
                }
            }


        }
        else if (type == 14) {
            msg = "파일";
        }
        else if (type == 11) {
            if (chatContent.isRecved()) {
                msg = String.format(context.getString(AppResources.string.LN_CHAT_RECV_IMAGE2), name);
            } else {
                msg = context.getString(AppResources.string.LN_CHAT_SEND_IMAGE);
            }
        }
        else if (type == 15) {
            msg =  context.getString(AppResources.string.LN_FRIEND_DIRECTCALL_CANCEL);

        }
        else if (type == 16) {
            msg =  context.getString(AppResources.string.LN_FRIEND_DIRECTCALL_REJECT);
        }

        Bitmap profileImg = Utils.createThumbnail(DBHelper.getInstance().getUserThumbImg(userCallNumber));
        return new ChatRoomContent(userCallNumber, name, msg, chatContent.getTime(), genderCode, profileImg, chatContent.getType());
    }

    private void saveBadgeData() {
        CustomLog.e("ARGO", "saveBadge");

        if (mBadgeCounter != null) {
            try {
                JSONObject json = new JSONObject(mBadgeCounter);
                Utils.putSharedPrefString(getString(AppResources.string.pref_badge_counter), json.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 대화 창 이동
    private void startChatActivity(String userCallNumber) {
        final Intent joinIntent = new Intent(getContext(), ChatDialogActivity.class);
        joinIntent.putExtra("userCallNumber", userCallNumber);
        joinIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        getActivity().startActivityForResult(joinIntent, 2020);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(AppResources.layout.fragment_chat_room, container, false);
            initComponent();
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        saveBadgeData();
        super.onDestroy();
        CustomLog.e("ARGO", "ON DESTROY FRAGMENT");
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onMessage(FragmentMessage message, HashMap<String, Object> result) {
        if (!isAdded()) {
            return;
        }

        if (message == FragmentMessage.START_CHAT) {
            final String userCallNumber = (String) result.get("userCallNumber");
            startChatActivity(userCallNumber);
        }
        else if (message == FragmentMessage.REFRESH) {
            if (result == null) {
                loadAllChatArchive();
            } else {
                final String userCallNumber = (String) result.get("userCallNumber");
                final boolean countBadge = !Boolean.FALSE.equals(result.get("countBadge"));

                loadChatArchive(userCallNumber, countBadge);
            }
        }
        else if (message == FragmentMessage.CLOSE_CHAT) {
            final String userCallNumber = (String) result.get("userCallNumber");
            loadChatArchive(userCallNumber, false);
        }
        else if (message == FragmentMessage.REMOVE_CHAT) {
            final String userCallNumber = (String) result.get("userCallNumber");

            final int position = mChatRoomAdapter.findPosition(userCallNumber);
            if (position != ChatRoomAdapter.NOT_ADDED) {
                removeRoom(position);
            }
        }
        // 챗팅방이 열릴 때 badge counter 0으로
        else if (message == FragmentMessage.OPEN_CHAT) {
            final String userCallNumber = (String) result.get("userCallNumber");

            final int position = mChatRoomAdapter.findPosition(userCallNumber);

            if (position != ChatRoomAdapter.NOT_ADDED) {
                mChatRoomAdapter.initBadge(position);
            }

            mBadgeCounter.put(userCallNumber, 0);
            mHandler.sendEmptyMessage(UPDATE_ROOM_CONTENT);

            changeChatTabBadge();
        }
        // 친구 프로필 사진이 변경되었을 때
        else if (message == FragmentMessage.REFRESH_PROFILE) {
            if (result == null) {
                mChatRoomAdapter.notifyDataSetChanged();
            } else {
                final String userCallNumber = (String) result.get("userCallNumber");
                friendProfileChange(userCallNumber);
            }
        }
        else if (message == FragmentMessage.UPDATE_RECOMMEND_VIDEO_MENU) {
            int visible = (int) result.get("visible");

            mRecommendHeader.setVisibility(visible);
        }

        renewMessageListVisibility();
    }

}
