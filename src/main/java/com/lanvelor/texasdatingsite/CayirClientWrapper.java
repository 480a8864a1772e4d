package com.lanvelor.texasdatingsite;

import android.content.Context;

// The room connection: a message sent here reaches the room's other members.
public class CayirClientWrapper extends ChatClientWrapper {

    public CayirClientWrapper(Context context) {
        super(context, SimpleConstants.CAYIR_URL + "?room=" + SimpleConstants.CAYIR_ROOM + "&",
                SimpleConstants.CAYIR_MESSAGE_TO_SERVER, SimpleConstants.CAYIR_MESSAGE_TO_CLIENT);
    }
}
