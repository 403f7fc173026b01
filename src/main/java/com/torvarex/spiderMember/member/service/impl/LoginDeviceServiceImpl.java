/*
 * Keeps one row per member and device ID pair, holding the device name, login address, first login
 * date and latest activity date. createIfNotExists counts rows for the pair: if one exists it
 * hands off to updateBymemberIdAndDeviceId, and if none does it inserts a new row whose dates
 * default to now. create inserts with no lookup. The read methods filter by member ID and order by
 * latest activity, newest first. shardExistsData, in one transaction, reads rows from a mapper
 * query, keeps one row per member and device key, empties the table and inserts the kept rows
 * again.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.member.entity.LoginDevice;
import com.torvarex.spiderMember.member.mapper.LoginDeviceMapper;
import com.torvarex.spiderMember.member.service.LoginDeviceService;
import com.torvarex.spiderMember.util.StringUtil;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * <p>
 * 登录设备表 服务实现类
 * </p>
 */
@Service
public class LoginDeviceServiceImpl extends ServiceImpl<LoginDeviceMapper, LoginDevice> implements LoginDeviceService {

    /**
     * Explicit inserts and deletes use this mapper; the inherited count, list, update and remove
     * helpers work through the base mapper.
     */
    private final LoginDeviceMapper loginDeviceMapper;

    public LoginDeviceServiceImpl(LoginDeviceMapper loginDeviceMapper) {
        this.loginDeviceMapper = loginDeviceMapper;
    }

    @Override
    public void createIfNotExists(LoginDevice logDevice) {

        // A blank device ID means there is nothing to record, so the call returns quietly before
        // the member ID is checked.
        if (StringUtils.isBlank(logDevice.getDeviceId())) {
            return;
        }
        // Only null gets the fallback name; an empty name is kept as it is.
        if (logDevice.getDeviceName() == null) {
            logDevice.setDeviceName("Unknown");
        }
        // Assert.notNull throws IllegalArgumentException with this message when the member ID is
        // null.
        Assert.notNull(logDevice.getMemberId(), "会员ID不能为空");
        // 检测是否之前登录过
        long checkDeviceCount = count(Wrappers.lambdaQuery(LoginDevice.class).eq(LoginDevice::getMemberId, logDevice.getMemberId()).eq(LoginDevice::getDeviceId, logDevice.getDeviceId()));
        // For a known pair, the update sets latest activity to now and overwrites name and address
        // only when they are non-empty; any login date the caller passed is not written.
        if (checkDeviceCount > 0) {
            //登录过 取新的设备名覆盖旧的
            updateBymemberIdAndDeviceId(logDevice);
            return;
        }
        // One timestamp fills both defaults, so a new row has equal login and activity dates
        // unless the caller set them.
        Date now = new Date();
        if (logDevice.getLoginDate() == null) {
            logDevice.setLoginDate(now);
        }
        if (logDevice.getLatestActiveDate() == null) {
            logDevice.setLatestActiveDate(now);
        }
        loginDeviceMapper.insert(logDevice);
    }

    @Override
    public void create(LoginDevice logDevice) {

        // Unlike createIfNotExists, a null argument is tolerated here, and no lookup runs before
        // the insert.
        if (Objects.isNull(logDevice) || StringUtils.isBlank(logDevice.getDeviceId())) {
            return;
        }
        Assert.notNull(logDevice.getMemberId(), "会员ID不能为空");
        Date now = new Date();
        if (logDevice.getLoginDate() == null) {
            logDevice.setLoginDate(now);
        }
        if (logDevice.getLatestActiveDate() == null) {
            logDevice.setLatestActiveDate(now);
        }
        loginDeviceMapper.insert(logDevice);
    }

    @Override
    public boolean onlyCheckIfExists(LoginDevice logDevice) {

        // Both asserts throw IllegalArgumentException; a blank device ID is an error here, while
        // checkIfExists answers true for it.
        Assert.notNull(logDevice.getMemberId(), "会员ID不能为空");
        Assert.hasText(logDevice.getDeviceId(), "设备ID不能为空");
        // 检测设备ID是否之前登录过
        long checkDeviceCount = count(Wrappers.lambdaQuery(LoginDevice.class).eq(LoginDevice::getMemberId, logDevice.getMemberId()).eq(LoginDevice::getDeviceId, logDevice.getDeviceId()));
        // 存在已登录返回true， 不存在返回false
        return checkDeviceCount > 0;
    }

    @Override
    public boolean checkIfExists(LoginDevice logDevice) {

        // A null argument or a blank device ID is reported as existing.
        if (Objects.isNull(logDevice) || StringUtils.isBlank(logDevice.getDeviceId())) {
            return true;
        }
        Assert.notNull(logDevice.getMemberId(), "会员ID不能为空");
        // 检测设备ID是否之前登录过
        LambdaQueryWrapper<LoginDevice> queryWrapper = Wrappers.lambdaQuery(LoginDevice.class).eq(LoginDevice::getMemberId, logDevice.getMemberId());
        List<LoginDevice> list = list(queryWrapper);
        // A member with no rows also yields true; false comes only when the member has devices and
        // none matches. Example: stored IDs "a" and "b" give true for "a" and false for "c".
        if (CollectionUtils.isEmpty(list)) {
            return true;
        }
        return list.stream().map(LoginDevice::getDeviceId).collect(Collectors.toList()).contains(logDevice.getDeviceId());
    }

    @Override
    public void removeDevices(Long memberId, List<String> deviceIds) {

        // The member ID is checked before the empty-list return, so a null ID fails even when no
        // device IDs are given.
        Assert.notNull(memberId, "用户ID不能为空");
        if (CollectionUtils.isEmpty(deviceIds)) {
            return;
        }
        // The member condition limits the delete to this member's rows, even when the same device
        // IDs belong to other members.
        LambdaQueryWrapper<LoginDevice> queryWrapper = Wrappers.lambdaQuery(LoginDevice.class).eq(LoginDevice::getMemberId, memberId).in(LoginDevice::getDeviceId, deviceIds);
        loginDeviceMapper.delete(queryWrapper);
    }

    @Override
    public void removeAllDevices(Long memberId) {
        // requireNonNull throws NullPointerException for a null ID before any delete runs.
        remove(Wrappers.lambdaQuery(LoginDevice.class).eq(LoginDevice::getMemberId, Objects.requireNonNull(memberId)));
    }

    @Override
    public void refreshActiveDate(Long memberId, String deviceId) {
        // Missing input is ignored rather than rejected; if no row matches the pair, the update
        // changes nothing.
        if (memberId == null || StringUtils.isBlank(deviceId)) {
            return;
        }
        LambdaUpdateWrapper<LoginDevice> lambdaUpdateWrapper = Wrappers.lambdaUpdate(LoginDevice.class).set(LoginDevice::getLatestActiveDate, new Date())
            .eq(LoginDevice::getMemberId, memberId).eq(LoginDevice::getDeviceId, deviceId);

        update(lambdaUpdateWrapper);
    }

    @Override
    public void updateBymemberIdAndDeviceId(LoginDevice loginDevice) {
        // Each conditional set adds its column only when its first argument is true, so an empty
        // name or address leaves the stored value in place, while latest activity is always set to
        // now.
        LambdaUpdateWrapper<LoginDevice> lambdaUpdateWrapper = Wrappers.lambdaUpdate(LoginDevice.class)
            .set(LoginDevice::getLatestActiveDate, new Date())
            .set(StringUtil.isNotEmpty(loginDevice.getDeviceName()), LoginDevice::getDeviceName, loginDevice.getDeviceName())
            .set(StringUtil.isNotEmpty(loginDevice.getLoginAddress()), LoginDevice::getLoginAddress, loginDevice.getLoginAddress())
            .eq(LoginDevice::getMemberId, loginDevice.getMemberId()).eq(LoginDevice::getDeviceId, loginDevice.getDeviceId());

        update(lambdaUpdateWrapper);
    }

    @Override
    public List<LoginDevice> listMemberDevices(Long memberId) {

        List<LoginDevice> list = list(Wrappers.lambdaQuery(LoginDevice.class).eq(LoginDevice::getMemberId, memberId));

        // 按最新登录时间排倒序
        if (CollectionUtils.isNotEmpty(list)) {
            // The list returned by list() is sorted in place in memory, newest activity first.
            list.sort(Comparator.comparing(LoginDevice::getLatestActiveDate).reversed());
        }

        return list;
    }

    @Override
    public Optional<LoginDevice> getLatestLoginDevice(Long memberId) {

        // Here the database does the ordering, and only the first row is kept, so on equal
        // activity dates the row the database returns first wins.
        List<LoginDevice> list = list(Wrappers.lambdaQuery(LoginDevice.class).eq(LoginDevice::getMemberId, memberId).orderByDesc(LoginDevice::getLatestActiveDate));
        if (!CollectionUtils.isEmpty(list)) {
            return Optional.ofNullable(list.get(0));
        }
        return Optional.empty();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int shardExistsData() {
        List<LoginDevice> loginDevices = loginDeviceMapper.selectForShard();
        if (CollectionUtils.isNotEmpty(loginDevices)) {

            // The key joins member and device IDs with a dot, so member 7 with device "abc" gives
            // "7.abc"; the merge function keeps the first row seen and drops later rows with the
            // same key.
            Map<String, LoginDevice> distinct = loginDevices.stream().collect(Collectors.toMap(d -> d.getMemberId() + "." + d.getDeviceId(), d -> d, (d1, d2) -> d1));

            //清空旧表数据
            loginDeviceMapper.delete(Wrappers.lambdaUpdate(LoginDevice.class));
            // 插入新数据
            saveBatch(distinct.values());
        }
        // The count is of rows read, before duplicates were dropped, not of rows inserted.
        return loginDevices.size();
    }
}
