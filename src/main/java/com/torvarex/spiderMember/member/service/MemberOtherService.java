/*
 * Base CRUD service for third-party bindings.
 */
package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.member.entity.MemberOther;

public interface MemberOtherService extends IService<MemberOther> {
}
