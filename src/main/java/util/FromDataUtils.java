/*
 * Wraps each string value in a multipart/form-data RequestBody under the same key, the shape a
 * @PartMap parameter takes. Null values are sent as empty strings.
 */
package util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FromDataUtils {
    public static Map<String, RequestBody> generateRequestBody(Map<String,String> args){
        Map<String,RequestBody> map=new HashMap<>();
        for(String s : args.keySet()){
            map.put(s, RequestBody.create(MediaType.parse("multipart/form-data"),args.get(s)==null?"":args.get(s)));
        }
        return map;
    }
}
