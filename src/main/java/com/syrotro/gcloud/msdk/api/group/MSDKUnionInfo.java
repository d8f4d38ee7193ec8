/*
 * Guild description tied to a player's role and zone: guild ID and name, zone, area and partition
 * IDs, role and leader IDs, type, label, nickname and extra JSON. Every value, including the IDs
 * and the type, is a String, so numeric IDs must be turned into text. The JSON constructors pass
 * their input to JsonSerializable.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are documented as taking a fallback when the server lacks that concept: zoneID
 * may take the userZoneID value or zero, userZoneID the platform ID, and leaderZoneID the region
 * ID. Nothing in the class fills or checks these.
 */
public class MSDKUnionInfo extends JsonSerializable {

  // 公会 ID，若外网用户的服务器无 ID 系统，则可传入玩家自己游戏中的工会名称，确保 ID 唯一即可
  @JsonProp("unionID")
  public String unionID;

  // 公会名称
  @JsonProp("unionName")
  public String unionName;

 // 登录的分区 ID，若外网用户的服务器无分区 ID，可将大区 ID 传入，填零亦可
  @JsonProp("zoneID")
  public String zoneID;

 // 登录的游戏大区 ID, 若外网用户的服务器无大区 ID，可将平台 ID 传入，填零亦可
  @JsonProp("userZoneID")
  public String userZoneID;


 // 登录的游戏角色 ID
  @JsonProp("roleID")
  public String roleID;

 // 登录的游戏角色名称
  @JsonProp("roleName")
  public String roleName;

 // 工会会长家族 ID，若外网用户的服务器无家族 ID 系统，则可传入会长昵称，确保ID唯一即可
  @JsonProp("leaderID")
  public String leaderID;

 // 工会会长的角色 ID
  @JsonProp("leaderRoleID")
  public String leaderRoleID;


 // 工会会长所在的分区 ID，若外网用户的服务器无分区 ID，可将大区 ID 传入
  @JsonProp("leaderZoneID")
  public String leaderZoneID;

 // 公会（工会）类型
  @JsonProp("type")
  public String type;

 // 自定义字段，若外网用户的服务器无大区概念，可自定义字段来区分游戏数据存放区域，若外网用户有游戏大区，则填入游戏大区 ID
  @JsonProp("areaID")
  public String areaID;

 // 自定义字段，若外网用户的服务器无分区概念，可自定义字段来区分游戏数据存放区域，若外网用户有游戏分区，则填入游戏分区 ID
  @JsonProp("partitionID")
  public String partitionID;


 // 预留字段，存放用户自定义信息
  @JsonProp("userLabel")
  public String userLabel;

 // 游戏角色昵称（游戏昵称）
  @JsonProp("nickName")
  public String nickName;

 // 扩展信息(预留字段)
  @JsonProp("extraJson")
  public String extraJson;


  /**
   * An empty instance has every field null.
   */
  public MSDKUnionInfo() {
  }

  public MSDKUnionInfo(JSONObject jsonObj) throws JSONException {
    super(jsonObj);
  }

  public MSDKUnionInfo(String jsonStr) throws JSONException {
    super(jsonStr);
  }

  @Override
  public String toString() {
    return "MSDKUnionInfo{" +
      "unionID='" + unionID + '\'' +
      ", unionName='" + unionName + '\'' +
      ", zoneID='" + zoneID + '\'' +
      ", userZoneID='" + userZoneID + '\'' +
      ", roleID='" + roleID + '\'' +
      ", roleName='" + roleName + '\'' +
      ", leaderID='" + leaderID + '\'' +
      ", leaderRoleID='" + leaderRoleID + '\'' +
      ", leaderZoneID='" + leaderZoneID + '\'' +
      ", type='" + type + '\'' +
      ", areaID='" + areaID + '\'' +
      ", partitionID='" + partitionID + '\'' +
      ", userLabel='" + userLabel + '\'' +
      ", nickName='" + nickName + '\'' +
      ", extraJson='" + extraJson + '\'' +
      '}';
  }
}
