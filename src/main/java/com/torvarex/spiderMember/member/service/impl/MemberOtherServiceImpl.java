package com.torvarex.spiderMember.member.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.member.entity.MemberOther;
import com.torvarex.spiderMember.member.mapper.MemberOtherMapper;
import com.torvarex.spiderMember.member.service.MemberOtherService;

import org.springframework.stereotype.Service;

/**
 * 会员第三方绑定 服务实现类
 */
@Service
public class MemberOtherServiceImpl extends ServiceImpl<MemberOtherMapper, MemberOther> implements MemberOtherService {

}
