/*
 * Adds to the base CRUD mapper a query that returns every login device of every member, most
 * recently active first. When two rows share latest_active_date, the higher id comes first.
 */
package com.torvarex.spiderMember.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvarex.spiderMember.member.entity.LoginDevice;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface LoginDeviceMapper extends BaseMapper<LoginDevice> {

    /**
     * 全部登录设备，最近活跃的在前
     */
    @Select("select * from login_device order by latest_active_date desc, id desc")
    List<LoginDevice> selectForShard();
}
