package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.member.entity.MemberGroup;

public interface MemberGroupService extends IService<MemberGroup> {
}
