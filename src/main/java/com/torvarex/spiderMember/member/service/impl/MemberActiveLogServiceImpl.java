package com.torvarex.spiderMember.member.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.member.entity.MemberActiveLog;
import com.torvarex.spiderMember.member.mapper.MemberActiveLogMapper;
import com.torvarex.spiderMember.member.service.MemberActiveLogService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 会员活动日志表 服务实现类
 * </p>
 *
 */
@Service
public class MemberActiveLogServiceImpl extends ServiceImpl<MemberActiveLogMapper, MemberActiveLog> implements MemberActiveLogService {


}
