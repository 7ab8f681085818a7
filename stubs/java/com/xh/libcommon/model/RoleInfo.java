// Stand-in for the aggregation SDK's host (not served by any registry): the game's role record.
package com.xh.libcommon.model;

public class RoleInfo {
    public String server_id, server_name, role_id, role_name, role_level, role_createtime, role_vip;
}
