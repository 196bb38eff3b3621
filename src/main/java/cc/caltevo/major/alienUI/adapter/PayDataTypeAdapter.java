/*
 * Gson deserializer that parses a JSON object into PayData and maps any other element, such as a
 * string or array, to null.
 */
package cc.caltevo.major.alienUI.adapter;

import cc.caltevo.major.entity.PayData;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * 服务器在无值时可能给出字符串或数组：只有对象才解析为 PayData，其它为 null
 */
public class PayDataTypeAdapter implements JsonDeserializer<PayData> {
    @Override
    public PayData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A fresh Gson has no custom adapters, so this parse does not call back into this
        // deserializer.
        return json.isJsonObject() ? new Gson().fromJson(json, PayData.class) : null;
    }
}
