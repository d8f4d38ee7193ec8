/*
 * Carries one call message made of a module name, a method name, the arguments as a single JSON
 * string, and a return type. parse rebuilds a model from JSON text. The list constructor
 * serializes argument objects into an {"args":[...]} string. toJsonString writes the four fields
 * back out, with the return type as its numeric id, so its output can be fed back into parse.
 */
package com.syrotro.gcloud.msdk.api.message;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKMessageModel {
    public String module;
    public String method;
    public String argsJson;
    public MSDKArgumentType returnType;

    /**
     * On a JSONException from malformed text or a missing key, the stack trace is printed and a
     * model is still returned. Fields read before the failure keep their values, and the rest stay
     * at "" or UNDEFINE.
     */
    public static MSDKMessageModel parse(String msgJsonStr){
        String module = "";
        String method = "";
        String args = "";
        MSDKArgumentType returnType = MSDKArgumentType.MSDKArgumentType_UNDEFINE;

        try {
            JSONObject jsonObject = new JSONObject(msgJsonStr);
            module = jsonObject.getString("module");
            method = jsonObject.getString("method");
            args = jsonObject.getString("args");
            returnType = MSDKArgumentType.valueOf(jsonObject.getInt("returnType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new MSDKMessageModel(module,method,args,returnType);
    }

    /**
     * argsArray must not be null, because the loop iterates it directly.
     */
    public MSDKMessageModel(String module, String method, ArrayList<MSDKArgument> argsArray, MSDKArgumentType returnType){
        this.module = module;
        this.method = method;
        this.returnType = returnType;

        // Builds the text by hand and writes each argument's toJsonString output verbatim, with a
        // comma before every element except the first. Two arguments give {"args":[a,b]} and an
        // empty list gives {"args":[]}.
        StringBuilder argss = new StringBuilder();
        argss.append("{\"args\":[");
        int index = 0;
        for (MSDKArgument arg : argsArray){
            if(index != 0){
                argss.append(",");
            }
            argss.append(arg.toJsonString());
            index++;
        }
        argss.append("]}");
        this.argsJson = argss.toString();
    }

    public MSDKMessageModel(String module, String method, String args, MSDKArgumentType returnType){
        this.module = module;
        this.method = method;
        this.argsJson = args;
        this.returnType = returnType;
    }

    public String toJsonString(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module",this.module);
            jsonObject.put("method",this.method);
            // argsJson is put as a plain string value, not as a nested object.
            jsonObject.put("args",this.argsJson);
            // returnType must be non-null here; its id is the number that parse turns back into an
            // enum through valueOf.
            jsonObject.put("returnType",this.returnType.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
