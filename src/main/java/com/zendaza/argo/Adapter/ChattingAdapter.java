/*
 * Binds a list of ChatContent records to chat bubble rows in a list view. getView inflates or
 * reuses a row and caches its child views in a ChatItemHolder. It then runs fixed steps in order:
 * the date header, left or right placement, the HH:mm clock text, a content branch chosen by the
 * item's type number, and finally clock placement. That last step includes grouping logic that
 * compares each item with its neighbours to decide whether the clock, the sender name and a bottom
 * gap appear. Image rows size their view from the file's pixel bounds and load it through Glide,
 * while long presses and the image click handlers report to a ChatItemListener set through
 * setChatItemListener.
 */
package com.zendaza.argo.Adapter;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.DrawableTypeRequest;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ChatListView Adapter
 */

public class ChattingAdapter extends ArrayAdapter<ChatContent> {
    /**
     * Log tag for the CustomLog calls in the grouping branches and the image sizing code.
     */
    private final String TAG = "ChattingAdapter";

    /**
     * Written into the name view only when a row is first inflated; reused rows keep that text,
     * and no other code sets the name, so every row shows this one name.
     */
    private final String userName;
    /**
     * Called by the long-press listener and the image click handlers with no null check, so it has
     * to be set before rows are pressed or images clicked.
     */
    private ChatItemListener mChatItemListener;

    /**
     * resource is only handed to ArrayAdapter; getView inflates item_chat_container itself
     * regardless of this value.
     */
    public ChattingAdapter(Context context, String userName, int resource) {
        super(context, resource);
        this.userName = userName;
    }


    /**
     * Callbacks for the host: onDelete gets the long-pressed row position, while onImageExpired
     * and showFullImg come from the image click handlers at the end of the adapter.
     */
    public interface ChatItemListener {
        void onDelete(final int position);

        void onImageExpired();

        void showFullImg(String filepath, boolean isRecv);
    }


    /**
     * Pins the bubble container to the start edge for received items and to the end edge for sent
     * ones. Both rules are removed first because a reused row may still carry the other side's
     * rule. The name visibility set here is replaced later, since setClockOption runs after this
     * in getView and resets it.
     */
    private void setChatView(ChatItemHolder holder, boolean isRecv) {
        RelativeLayout.LayoutParams containarParams = (RelativeLayout.LayoutParams) holder.chatContainer.getLayoutParams();
        containarParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        containarParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

        if (isRecv) {
            containarParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            holder.nameView.setVisibility(View.VISIBLE);
        } else {
            containarParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            holder.nameView.setVisibility(View.GONE);
        }
        holder.chatContainer.setLayoutParams(containarParams);
    }

    /**
     * Only direction is compared: two items count as the same user when both are received or both
     * are sent, whoever actually wrote them.
     */
    private boolean isSameUser(ChatContent curChat, ChatContent comparedChat) {
        return curChat.isRecved() == comparedChat.isRecved();
    }

    /**
     * Decides, from the items before and after pos, whether this row shows its clock, its sender
     * name and a 50 px bottom margin. This lets consecutive messages from one side share a clock
     * and a gap. The clock and name are hidden and the margin zeroed first, so a reused row
     * carries nothing over. Closeness in time comes from Utils.isDiffMin on the two time strings,
     * and the name is made visible only for received items.
     */
    private void setClockOption(ChatItemHolder holder, int pos) {
        RelativeLayout.LayoutParams containarParams = (RelativeLayout.LayoutParams) holder.chatContainer.getLayoutParams();
        containarParams.setMargins(0, 0, 0, 0);
        holder.chatContainer.setLayoutParams(containarParams);
        holder.clockView.setVisibility(View.GONE);
        holder.nameView.setVisibility(View.GONE);

        ChatContent curItem = getItem(pos);
        ChatContent prevItem = null;
        ChatContent nextItem = null;


        // Last row: the clock is always shown. A received item also shows the name, unless the
        // previous item is from the same side and isDiffMin is false for that pair.
        if ((pos + 1) == getCount()) {
            holder.clockView.setVisibility(View.VISIBLE);
            if (curItem.isRecved()) {
                if (pos != 0) {
                    prevItem = getItem(pos - 1);
                    if (isSameUser(curItem, prevItem)) {
                        if (Utils.isDiffMin(prevItem.getTime(), curItem.getTime())) {
                            holder.nameView.setVisibility(View.VISIBLE);
                        } else {
                            holder.nameView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.nameView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.nameView.setVisibility(View.VISIBLE);
                }
            }
        } else if (pos == 0) {
            // First row with at least one item after it. If the next item is from the other side,
            // or isDiffMin holds toward it, the run ends here and the clock and gap appear. A
            // received first row shows the name in every branch.
            nextItem = getItem(pos + 1);
            boolean isShowNext = Utils.isDiffMin(curItem.getTime(), nextItem.getTime());
            if (!isSameUser(curItem, nextItem)) {
                holder.clockView.setVisibility(View.VISIBLE);
                if (curItem.isRecved()) {
                    holder.nameView.setVisibility(View.VISIBLE);
                }
                containarParams.setMargins(0, 0, 0, 50);
                holder.chatContainer.setLayoutParams(containarParams);
            } else {
                if (isShowNext) {
                    holder.clockView.setVisibility(View.VISIBLE);
                    if (curItem.isRecved()) {
                        holder.nameView.setVisibility(View.VISIBLE);
                    }
                    containarParams.setMargins(0, 0, 0, 50);
                    holder.chatContainer.setLayoutParams(containarParams);
                } else {
                    holder.clockView.setVisibility(View.GONE);
                    if (curItem.isRecved()) {
                        holder.nameView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Middle row: the result depends on whether each neighbour is on the same side
            // (isSamePrev, isSameNext) and whether isDiffMin holds toward it (isShowPrev,
            // isShowNext).
            nextItem = getItem(pos + 1);
            prevItem = getItem(pos - 1);

            boolean isSamePrev = isSameUser(prevItem, curItem);
            boolean isSameNext = isSameUser(nextItem, curItem);
            boolean isShowNext = Utils.isDiffMin(curItem.getTime(), nextItem.getTime());
            boolean isShowPrev = Utils.isDiffMin(prevItem.getTime(), curItem.getTime());

            // Inside a run: the clock and gap appear only when isShowNext is true, and a received
            // item's name appears only when isShowPrev is true.
            if (isSamePrev && isSameNext) {
                CustomLog.i(TAG, "case 1");
                if (curItem.isRecved()) {
                    holder.nameView.setVisibility(View.GONE);
                }

                if (!isShowPrev) {
                    if (!isShowNext) {
                        holder.clockView.setVisibility(View.GONE);
                    } else {
                        holder.clockView.setVisibility(View.VISIBLE);
                        containarParams.setMargins(0, 0, 0, 50);
                        holder.chatContainer.setLayoutParams(containarParams);
                    }
                } else {
                    if (curItem.isRecved()) {
                        holder.nameView.setVisibility(View.VISIBLE);
                    }

                    if (isShowNext) {
                        holder.clockView.setVisibility(View.VISIBLE);
                        containarParams.setMargins(0, 0, 0, 50);
                        holder.chatContainer.setLayoutParams(containarParams);
                    }
                }
            } else if (!isSamePrev && !isSameNext) {
                // Alone between items of the other side: the clock and gap are shown, plus the
                // name for received items.
                CustomLog.i(TAG, "case 2");
                holder.clockView.setVisibility(View.VISIBLE);
                if (curItem.isRecved()) {
                    holder.nameView.setVisibility(View.VISIBLE);
                }
                containarParams.setMargins(0, 0, 0, 50);
                holder.chatContainer.setLayoutParams(containarParams);
            } else if (!isSamePrev) {
                // Start of a run that continues on the next row: a received item shows the name,
                // the clock follows isShowNext, and no gap is added.
                CustomLog.i(TAG, "case 4");
                if (curItem.isRecved()) {
                    holder.nameView.setVisibility(View.VISIBLE);
                }
                if (!isShowNext) {
                    holder.clockView.setVisibility(View.GONE);
                } else {
                    holder.clockView.setVisibility(View.VISIBLE);
                }
            } else {
                // End of a run, with the next item on the other side: the clock is shown in both
                // branches, while the name and gap appear only when isShowPrev is true.
                CustomLog.i(TAG, "case 3");
                if (isShowPrev) {
                    holder.clockView.setVisibility(View.VISIBLE);
                    if (curItem.isRecved()) {
                        holder.nameView.setVisibility(View.VISIBLE);
                    }
                    containarParams.setMargins(0, 0, 0, 50);
                    holder.chatContainer.setLayoutParams(containarParams);

                } else {
                    holder.clockView.setVisibility(View.VISIBLE);
                    if (curItem.isRecved()) {
                        holder.nameView.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    /**
     * Places the clock after the bubble for received items and before it for sent ones. Both rules
     * are cleared first for reused rows, then setClockOption decides visibility and margins.
     */
    private void setClockView(ChatItemHolder holder, int pos, boolean isRecv) {
        RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) holder.clockView.getLayoutParams();
        clockParams.removeRule(RelativeLayout.END_OF);
        clockParams.removeRule(RelativeLayout.START_OF);

        if (isRecv) {
            clockParams.addRule(RelativeLayout.END_OF, AppResources.id.chat_item_text_container);
        } else {
            clockParams.addRule(RelativeLayout.START_OF, AppResources.id.chat_item_text_container);
        }

        holder.clockView.setLayoutParams(clockParams);

        setClockOption(holder, pos);
    }

    /**
     * Shows the date header (the parent of dateAnchorText) for the first item, and whenever
     * calcDiffDayGMT returns a nonzero value for the previous and current times. Otherwise the
     * header is hidden. Both times are parsed with the yyyy-MM-dd HH:mm:ss pattern.
     */
    private void setDateAnchor(ChatItemHolder holder, int pos) {
        if (pos == 0) {
            LinearLayout firstParentView = (LinearLayout) holder.dateAnchorText.getParent();
            firstParentView.setVisibility(View.VISIBLE);
            return;
        }

        long diffDate = Utils.calcDiffDayGMT("yyyy-MM-dd HH:mm:ss", getItem(pos - 1).getTime(), getItem(pos).getTime());
        LinearLayout parentView = (LinearLayout) holder.dateAnchorText.getParent();

        if (diffDate != 0) {
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's child views so reused rows skip findViewById; it is stored as the row view's
     * tag.
     */
    public class ChatItemHolder {
        TextView nameView;
        TextView chatView;
        ImageView chatImageView;
        RelativeLayout chatMsgContainer;

        TextView translateView;
        TextView fileContentView;

        ImageView imageContentView;

        TextView clockView;
        RelativeLayout chatContainer;
        TextView dateAnchorText;

        private ChatItemHolder() {}
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatItemHolder holder;
        Context context = getContext();

        // A row is inflated only when no reusable view is passed in; its children are looked up
        // once here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.layout.item_chat_container, parent, false);
            holder = new ChatItemHolder();

            holder.dateAnchorText = convertView.findViewById(AppResources.id.date_anchor_text);
            holder.nameView = (TextView) convertView.findViewById(AppResources.id.chat_item_name);
            holder.chatView = (TextView) convertView.findViewById(AppResources.id.chat_content_msg);
            holder.chatImageView = (ImageView) convertView.findViewById(AppResources.id.chat_content_chat_image);
            holder.chatMsgContainer = (RelativeLayout) convertView.findViewById(AppResources.id.chat_content_msg_container);
            holder.translateView = (TextView) convertView.findViewById(AppResources.id.chat_translated_msg);
            holder.clockView = (TextView) convertView.findViewById(AppResources.id.chat_item_clock);
            holder.chatContainer = (RelativeLayout) convertView.findViewById(AppResources.id.chat_item_text_container);
            holder.imageContentView = (ImageView) convertView.findViewById(AppResources.id.chat_content_image);
            holder.fileContentView = (TextView) convertView.findViewById(AppResources.id.chat_content_file);

            holder.nameView.setText(userName);

            convertView.setTag(holder);
        } else {
            holder = (ChatItemHolder) convertView.getTag();
        }

        boolean isRecv = getItem(position).isRecved();

        // The cast relies on the root of item_chat_container being a LinearLayout.
        LinearLayout layout = (LinearLayout) convertView;
        String tTime = getItem(position).getTime();

        // Keeps the text before the last space, which is the date part of a yyyy-MM-dd HH:mm:ss
        // value. A time with no space makes lastIndexOf return -1, and substring then throws.
        String stripTime = tTime.substring(0, tTime.lastIndexOf(" "));
        holder.dateAnchorText.setText(stripTime);

        if (isRecv) {
            layout.setGravity(Gravity.START);
        } else {
            layout.setGravity(Gravity.END);
        }

        int type = getItem(position).getType();
        // Every content view is hidden and the click listener cleared before the type branch,
        // because a reused row may still show the previous item's content.
        holder.chatView.setVisibility(View.GONE);
        holder.fileContentView.setVisibility(View.GONE);
        holder.imageContentView.setVisibility(View.GONE);
        holder.chatImageView.setVisibility(View.GONE);
        holder.translateView.setVisibility(View.GONE);
        holder.chatContainer.setOnClickListener(null);


        setDateAnchor(holder, position);

        setChatView(holder, isRecv);

        // Reformats the stored time to hours and minutes, so a time ending in 13:45:00 shows
        // 13:45. On a ParseException the clock keeps whatever text the row already had.
        try {
            String sTime = getItem(position).getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date tDate = simpleDateFormat.parse(sTime);
            SimpleDateFormat secSdf = new SimpleDateFormat("HH:mm");
            String saveTime = secSdf.format(tDate);

            holder.clockView.setText(saveTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The message container is visible by default, and only type 11 hides it in favour of the
        // image view. A type outside the listed numbers shows no content.
        holder.chatMsgContainer.setVisibility(View.VISIBLE);
        if (type == 10) {
            holder.chatView.setVisibility(View.VISIBLE);
            setMessageView(holder, position);

        } else if (type == 14) {
            holder.fileContentView.setVisibility(View.VISIBLE);
            setFileContentView(holder, position);

        } else if (type == 11) {
            holder.chatMsgContainer.setVisibility(View.GONE);
            holder.imageContentView.setVisibility(View.VISIBLE);
            setImageContentView(holder, position);

        } else if (type == 15) {
            // Types 15 and 16 set the text through setMessageView, which makes chatView visible,
            // and then add a call icon. Type 17 also sets chatView to the raw message afterwards,
            // replacing any split that setMessageView made.
            setMessageView(holder, position);

            holder.chatImageView.setImageResource(AppResources.drawable.icon_call_o);
            holder.chatImageView.setVisibility(View.VISIBLE);


        } else if (type == 16) {
            setMessageView(holder, position);
            holder.chatImageView.setImageResource(AppResources.drawable.icon_call_x);
            holder.chatImageView.setVisibility(View.VISIBLE);

        } else if (type == 17) {
            setMessageView(holder, position);
            String msg = getItem(position).getMsg();

            holder.chatImageView.setImageResource(AppResources.drawable.icon_call_o);
            holder.chatImageView.setVisibility(View.VISIBLE);

            holder.chatView.setText(msg);
            holder.chatView.setVisibility(View.VISIBLE);
        }

        // Runs last so its name and clock decisions replace the ones made earlier in this method.
        setClockView(holder, position, isRecv);

        // A new listener is attached on each bind; it captures this row's position and passes it
        // to onDelete.
        holder.chatContainer.setOnLongClickListener(new View.OnLongClickListener() {
                                                        @Override
                                                        public boolean onLongClick(View v) {
                                                            mChatItemListener.onDelete(position);
                                                            return true;
                                                        }
                                                    }
        );

        return convertView;
    }

    /**
     * When the message contains the separator character, it is split at the last occurrence into
     * the part before and the part after. For a received item, the part before goes to
     * translateView and the part after to chatView; sent items swap the two. For example, A,
     * separator, B received shows B in chatView and A in translateView. A null message leaves the
     * text as it was, but the background is still chosen by direction.
     */
    private void setMessageView(ChatItemHolder holder, int position) {
        String msg = getItem(position).getMsg();

        if (msg != null) {
            // 번역글이 있을 경우
            if (msg.contains("\u11a0")) {
                String oriMsg = msg.substring(msg.lastIndexOf("\u11a0") + 1, msg.length());
                String transMsg = msg.substring(0, msg.lastIndexOf("\u11a0"));

                holder.translateView.setVisibility(View.VISIBLE);
                holder.chatView.setVisibility(View.VISIBLE);

                if (getItem(position).isRecved()) {
                    holder.translateView.setText(transMsg);
                    holder.chatView.setText(oriMsg);
                } else {
                    holder.translateView.setText(oriMsg);
                    holder.chatView.setText(transMsg);
                }
            } else {
                // 번역글이 없을 경우
                holder.translateView.setVisibility(View.GONE);
                holder.chatView.setVisibility(View.VISIBLE);
                holder.chatView.setText(msg);
            }
        }

        if (getItem(position).isRecved()) {
            holder.chatMsgContainer.setBackgroundResource(AppResources.drawable.chatfrom_bg);
        } else {
            holder.chatMsgContainer.setBackgroundResource(AppResources.drawable.chatto_bg);
        }
    }

    /**
     * Puts the message after a fixed label in fileContentView, then chooses the bubble background
     * by direction.
     */
    private void setFileContentView(ChatItemHolder holder, int position) {
        String msg = getItem(position).getMsg();

        if (msg != null) {
            // The file name is shown in fileContentView, which getView makes visible for this type.
            holder.fileContentView.setText("파일 : " + msg);
        }

        if (getItem(position).isRecved()) {
            holder.chatMsgContainer.setBackgroundResource(AppResources.drawable.chatfrom_bg);
        } else {
            holder.chatMsgContainer.setBackgroundResource(AppResources.drawable.chatto_bg);
        }

    }

    /**
     * Resolves the image file, sizes the view to fit within 960x540 and loads the file with Glide.
     * A missing file, or a NullPointerException on the way, loads btn_del_gray at 300x300 instead.
     * Each outcome attaches a ChattingClickListener with a different number: 0 for a found file, 1
     * for a missing file and 2 after the exception.
     */
    private void setImageContentView(ChatItemHolder holder, int position) {

        final ChatContent mChatItem = getItem(position);

        try {
            File imgFile = null;
            // Received images are looked up by name in DOWNLOAD_IMAGE_STORAGE_PATH. A sent image
            // whose message contains a path separator is used as a full path; otherwise it is
            // looked up in the same folder.
            if ((getItem(position).isRecved())) {
                imgFile = new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH + File.separator + getItem(position).getMsg());
            } else {
                if (getItem(position).getMsg().contains(File.separator)) {
                    imgFile = new File(getItem(position).getMsg());

                } else {
                    imgFile = new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH + File.separator + getItem(position).getMsg());
                }
            }

            CustomLog.d(TAG, "image Path : " + imgFile.getAbsolutePath());
            if (imgFile.exists()) {
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
                // loads no pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                int defaultWidth = 960;
                int defaultHeight = 540;

                int imageWidth = (int) options.outWidth;
                int imageHeight = (int) options.outHeight;

                float widthRatio = imageWidth / (float) defaultWidth;
                float heightRatio = imageHeight / (float) defaultHeight;


                CustomLog.e(TAG, "채팅 파일 사이즈 : " + imgFile.length() + " , 가로 : " + imageWidth + ", " + widthRatio + " , 세로 : " + imageHeight + ", " + heightRatio);

                // Each ratio above 1 divides both sides, keeping the aspect ratio. Example:
                // 1920x540 gives widthRatio 2 and heightRatio 1, so the view becomes 960x270.
                if (widthRatio > 1) {
                    imageWidth = (int) (imageWidth / widthRatio);
                    imageHeight = (int) (imageHeight / widthRatio);
                    CustomLog.e(TAG, "스캐일 된 width 사이즈 : " + imageWidth + " , " + imageHeight);
                }

                if (heightRatio > 1) {
                    imageWidth = (int) (imageWidth / heightRatio);
                    imageHeight = (int) (imageHeight / heightRatio);
                    CustomLog.e(TAG, "스캐일 된 height 사이즈 : " + imageWidth + " , " + imageHeight);
                }

                RelativeLayout.LayoutParams reLayout = (RelativeLayout.LayoutParams) holder.imageContentView.getLayoutParams();
                reLayout.width = imageWidth;
                reLayout.height = imageHeight;
                holder.imageContentView.setLayoutParams(reLayout);

                // Glide is asked for at most 960x540 with fitCenter, caches the source data and
                // loads without an animation.
                Uri chatImageUri = Uri.fromFile(imgFile);
                DrawableTypeRequest<Uri> imageRequest = Glide.with(getContext()).load(chatImageUri);
                imageRequest.override(defaultWidth, defaultHeight);
                imageRequest.fitCenter();
                imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                imageRequest.dontAnimate();
                imageRequest.into(holder.imageContentView);

                holder.chatContainer.setOnClickListener(new ChattingClickListener(this, mChatItem, 0));
            } else {
                int defaultWidth = 300;
                int defaultHeight = 300;
                DrawableTypeRequest<Integer> imageRequest = Glide.with(getContext()).load(AppResources.drawable.btn_del_gray);
                imageRequest.override(defaultWidth, defaultHeight);
                imageRequest.fitCenter();
                imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                imageRequest.dontAnimate();
                imageRequest.into(holder.imageContentView);
                holder.chatContainer.setOnClickListener(new ChattingClickListener(this, mChatItem, 1));
            }
        } catch (NullPointerException e) {
            // Reached when any step above throws a NullPointerException, such as a sent item with
            // a null message; the placeholder image is shown instead.
            e.printStackTrace();
            int defaultWidth = 300;
            int defaultHeight = 300;
            DrawableTypeRequest<Integer> imageRequest = Glide.with(getContext()).load(AppResources.drawable.btn_del_gray);
            imageRequest.override(defaultWidth, defaultHeight);
            imageRequest.fitCenter();
            imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            imageRequest.dontAnimate();
            imageRequest.into(holder.imageContentView);
            holder.chatContainer.setOnClickListener(new ChattingClickListener(this, mChatItem, 2));
        }

        if (getItem(position).isRecved())
            holder.chatMsgContainer.setBackgroundResource(AppResources.drawable.chatfrom_bg);
        else
            holder.chatMsgContainer.setBackgroundResource(AppResources.drawable.chatto_bg);
    }

    /**
     * The handlers call this listener directly, so it should be set before the list is shown.
     */
    public void setChatItemListener(ChatItemListener mChatItemList) {
        this.mChatItemListener = mChatItemList;
    }

    /**
     * Static entry points that take the adapter explicitly and forward to its private handlers;
     * none of the handlers uses the view argument.
     */
    public static void onExpiredImageClick(ChattingAdapter adapter, ChatContent chatContent, View view) {
        adapter.handleExpiredImageClick(chatContent, view);
    }

    public static void onFullImageClick(ChattingAdapter adapter, ChatContent chatContent, View view) {
        adapter.handleFullImageClick(chatContent, view);
    }

    public static void onExpiredImageTap(ChattingAdapter adapter, ChatContent chatContent, View view) {
        adapter.handleExpiredImageTap(chatContent, view);
    }

    /**
     * Only items of type 11 reach the listener; showFullImg receives the raw message string and
     * the received flag.
     */
    private void handleFullImageClick(ChatContent chatContent, View view) {
        if (chatContent != null && chatContent.getType() == 11) {
            mChatItemListener.showFullImg(chatContent.getMsg(), chatContent.isRecved());
        }

    }

    /**
     * Same type check as the full-image handler; both expired-image handlers report
     * onImageExpired.
     */
    private void handleExpiredImageClick(ChatContent chatContent, View view) {
        if (chatContent != null && chatContent.getType() == 11) {
            mChatItemListener.onImageExpired();
        }
    }

    private void handleExpiredImageTap(ChatContent chatContent, View view) {
        if (chatContent != null && chatContent.getType() == 11) {
            mChatItemListener.onImageExpired();
        }
    }

}
