/*
 * Declares login-device bookkeeping on top of the base IService: creating devices with or without
 * an existence check, existence queries, removing some or all of a member's devices, refreshing
 * the activity date, and updating by member and device id. It also lists a member's devices, gives
 * the latest device as an Optional, and has an int-returning shardExistsData.
 */
package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.member.entity.LoginDevice;

import java.util.List;
import java.util.Optional;

/**
 * 登录设备表 服务类
 */
public interface LoginDeviceService extends IService<LoginDevice> {

    void createIfNotExists(LoginDevice logDevice);

    void create(LoginDevice logDevice);

    boolean onlyCheckIfExists(LoginDevice logDevice);

    boolean checkIfExists(LoginDevice logDevice);

    void removeDevices(Long memberId, List<String> deviceIds);

    void removeAllDevices(Long memberId);

    void refreshActiveDate(Long memberId, String deviceId);

    void updateBymemberIdAndDeviceId(LoginDevice loginDevice);

    List<LoginDevice> listMemberDevices(Long memberId);

    Optional<LoginDevice> getLatestLoginDevice(Long memberId);

    int shardExistsData();
}
