/*
 * Turns a push message's custom_property JSON into an MPMessage and prefixes its relative url with
 * the local index URL; a null message gives null.
 */
package com.jalsalia.mp.push;

import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.sdk.push.HttpPushMessage;
import com.jalsalia.sdk.push.model.MPMessage;
import com.jalsalia.sdk.util.JsonUtils;

public class PushMessageParser {

    public static MPMessage parseMessage(HttpPushMessage message){
        if(null == message){
            return null;
        }
        String customStr = message.getCustom_property();
        MPMessage mpMessage = JsonUtils.parseJson2Obj(customStr, MPMessage.class);
        if(null != mpMessage){
            mpMessage.setUrl(ServerConfig.getLocalIndexUrl() + mpMessage.getUrl());
        }
        return mpMessage;
    }
}
