/*
 * Service for user shipping addresses that also reads area records by a list of IDs, querying
 * through MemberAreaService's base mapper.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.member.entity.MemberAddress;
import com.torvarex.spiderMember.member.entity.MemberArea;
import com.torvarex.spiderMember.member.mapper.MemberAddressMapper;
import com.torvarex.spiderMember.member.service.MemberAddressService;
import com.torvarex.spiderMember.member.service.MemberAreaService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户收货地址 服务实现类
 * </p>
 *
 */
@Service
public class MemberAddressServiceImpl extends ServiceImpl<MemberAddressMapper, MemberAddress> implements MemberAddressService {

    @Resource
    private MemberAddressMapper memberAddressMapper;
    @Resource
    private MemberAreaService memberAreaService;

    /**
     * 通过多个id查询地址信息
     */
	@Override
    public List<MemberArea> getAreaListByIds(List<Long> ids) {
        // An IN condition over the given area IDs is built and run on the area service's mapper,
        // since this service's own mapper is typed to addresses; rows come back in database order,
        // not in the order of ids.
        LambdaQueryWrapper<MemberArea> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(MemberArea::getId, ids);
        return memberAreaService.getBaseMapper().selectList(queryWrapper);
    }
}
