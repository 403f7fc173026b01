package com.torvarex.spiderMember.member.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.member.entity.MemberGroup;
import com.torvarex.spiderMember.member.mapper.MemberGroupMapper;
import com.torvarex.spiderMember.member.service.MemberGroupService;

import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 *
 */
@Service
public class MemberGroupServiceImpl extends ServiceImpl<MemberGroupMapper, MemberGroup> implements MemberGroupService {

}
