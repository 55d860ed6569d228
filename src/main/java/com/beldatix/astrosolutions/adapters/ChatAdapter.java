/*
 * Backs a ListView of chat messages held in a caller-supplied list, choosing one of four row
 * layouts from who sent each message (isMe) and whether its type equals the IMAGE value.
 * getItemViewType and getViewTypeCount tell the list which rows may share recycled views. getView
 * inflates a layout on first use, caches its child views in a ViewHolder or ImageViewHolder tag,
 * and on later calls fills in text or an image plus a relative time. The list is shared by
 * reference, so add, clearAllMessages and the list-based add change what the adapter shows, but
 * none of them notifies the list.
 */
package com.beldatix.astrosolutions.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.database.model.ChatMessage;
import com.beldatix.astrosolutions.utility.AstroUtility;
import com.beldatix.astrosolutions.utility.EnumUtility;
import com.beldatix.astrosolutions.utility.FrescoUtility;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType; they must stay within 0..3 because
     * getViewTypeCount reports 4 and the list uses them as indexes into its recycle pool.
     */
    public static final int TYPE_IMAGE_RIGHT = 0;
    public static final int TYPE_IMAGE_LEFT = 1;
    public static final int TYPE_TEXT_RIGHT = 2;
    public static final int TYPE_TEXT_LEFT = 3;

    private Activity activity;

    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same changes; a
     * null list makes getCount return 0.
     */
    private final List<ChatMessage> chatMessages;

    private String TAG = ChatAdapter.class.toString();

    public ChatAdapter(Activity activity, List<ChatMessage> chatMessages) {
        this.activity = activity;
        this.chatMessages = chatMessages;

    }

    @Override
    public int getCount() {
        if (chatMessages != null)
            return chatMessages.size();
        else
            return 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        // With a null list getCount is 0, so the list never asks for a position and the null
        // branch is not reached from getItemViewType or getView.
        if (chatMessages != null)
            return chatMessages.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted before a row or
        // the list is cleared.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a message with isMe true and an IMAGE type maps to TYPE_IMAGE_RIGHT (0); isMe
        // false with any other type maps to TYPE_TEXT_LEFT (3).
        ChatMessage messageObj = getItem(position);

        if (messageObj.isMe()) {
            if (messageObj.getMessageType() == EnumUtility.MessageType.IMAGE.getValue()) {
                return TYPE_IMAGE_RIGHT;
            } else
                return TYPE_TEXT_RIGHT;
        }
        else {
            if (messageObj.getMessageType() == EnumUtility.MessageType.IMAGE.getValue()) {
                return TYPE_IMAGE_LEFT;
            } else
                return TYPE_TEXT_LEFT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ImageViewHolder imageHolder = null;
        ChatMessage messageObj = getItem(position);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no recycled row; the layout is picked by the same two
        // tests as getItemViewType, so the inflated row matches the type the list will recycle it
        // under.
        if (convertView == null) {
            // get correct sized View
            if (messageObj.isMe()) {
                if (messageObj.getMessageType() == EnumUtility.MessageType.IMAGE.getValue()) {
                    // Inflating with a null parent means the root layout parameters from the XML
                    // are not resolved against the list.
                    convertView = inflater.inflate(R.layout.layout_chat_right_image, null);
                    imageHolder = createImageViewHolder(convertView);
                    convertView.setTag(imageHolder);

                } else {
                    convertView = inflater.inflate(R.layout.layout_chat_right_side, null);
                    holder = createViewHolder(convertView);
                    convertView.setTag(holder);
                }
            }
            else {
                if (messageObj.getMessageType() == EnumUtility.MessageType.IMAGE.getValue()) {
                    convertView = inflater.inflate(R.layout.layout_chat_left_image, null);
                    imageHolder = createImageViewHolder(convertView);
                    convertView.setTag(imageHolder);

                } else {
                    convertView = inflater.inflate(R.layout.layout_chat_left_side, null);
                    holder = createViewHolder(convertView);
                    convertView.setTag(holder);
                }
            }

        } else {
            // On reuse, type 1 expects an ImageViewHolder tag and any other type a ViewHolder. If
            // the tag does not match, both holders stay null, and the null checks below leave the
            // view's old content in place.
            if (messageObj.getMessageType() != EnumUtility.MessageType.IMAGE.getValue()) {
                if (convertView.getTag().getClass().equals(ViewHolder.class)) {
                    holder = (ViewHolder) convertView.getTag();
                }
            } else {
                if (convertView.getTag().getClass().equals(ImageViewHolder.class)) {
                    imageHolder = (ImageViewHolder) convertView.getTag();
                }
            }
        }

        // The stored date-time is a string that is parsed as a long for getTimeAgo; a non-numeric
        // value makes Long.parseLong throw NumberFormatException.
        String timestamp = messageObj.getMessageDateTime();

        if (messageObj.getMessageType() != EnumUtility.MessageType.IMAGE.getValue()) {
            if (holder != null && holder.textMessage != null) {
                holder.textMessage.setText(messageObj.getMessage());
            }
            // The relative time is computed even when holder is null, so a bad timestamp throws
            // here whatever the tag check found.
            String dateTime = AstroUtility.getTimeAgo(Long.parseLong(timestamp), activity);
            if (holder != null) {
                holder.textTimestamp.setText(dateTime);
            }
        }else if (messageObj.getMessageType() == EnumUtility.MessageType.IMAGE.getValue()) {
            // Copied to a final local so the anonymous Runnable can capture it.
            final ImageViewHolder localChatViewHolder = imageHolder;
            // For image messages the message text carries the image URL, which FrescoUtility loads
            // into the SimpleDraweeView.
            final String imageUrl = messageObj.getMessage();
            Log.v(TAG,imageUrl);
            if(imageHolder!=null && imageHolder.ivImage != null)
            {
                // runOnUiThread runs the load at once when already on the UI thread and otherwise
                // posts it there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrescoUtility.showImageWithoutPlaceholder(activity,imageUrl,localChatViewHolder.ivImage);
                    }
                });
            }
            if (imageHolder != null) {
                imageHolder.textTimestamp.setText(AstroUtility.getTimeAgo(Long.parseLong(timestamp), activity));
            }
        }
        return convertView;
    }


    /**
     * These change the shared list without calling notifyDataSetChanged, so the caller must call
     * it after each change for the list to redraw.
     */
    public void add(ChatMessage message) {
        chatMessages.add(message);
    }

    public void clearAllMessages() {
        chatMessages.clear();
    }

    public void add(List<ChatMessage> messages) {
        chatMessages.addAll(messages);
    }

    /**
     * Looks up the body and timestamp views once per inflated row, so later rebinding reuses them
     * instead of searching the view tree again.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();

        holder.textMessage = v.findViewById(R.id.message_body);
        holder.textTimestamp = v.findViewById(R.id.timestamp);
        return holder;
    }

    private ImageViewHolder createImageViewHolder(View v) {
        ImageViewHolder holder = new ImageViewHolder();
        holder.ivImage = v.findViewById(R.id.ivImage);
        holder.textTimestamp = v.findViewById(R.id.timestamp);
        return holder;
    }

    private static class ViewHolder {
        public TextView textMessage, textTimestamp;
    }

    private static class ImageViewHolder {
        public SimpleDraweeView ivImage;
        public TextView textTimestamp;
    }
}
