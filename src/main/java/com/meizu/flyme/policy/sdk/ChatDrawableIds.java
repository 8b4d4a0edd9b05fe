/*
 * Constant ids of chat drawables: receive and send animation frames and the send icon.
 */
package com.meizu.flyme.policy.sdk;

import com.meizu.sceneinfo.R;

public final class ChatDrawableIds {
    public final static int chatReceiveAnimOne = R.drawable.fg_chat_receive_anim_one;
    public final static int chatSendAnimOne = R.drawable.fg_chat_send_anim_one;
    public final static int chatIconSend = R.drawable.fg_chat_icon_send;
}
