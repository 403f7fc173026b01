/*
 * Runs two follow-up writes for one member on the taskExecutor pool: assigning an invitation code
 * and assigning a message user id. Each method writes to the database first and then calls
 * memberRedisUtil.delMemberModel for that tenant and member, so the cached model is dropped only
 * after the new value is stored.
 */
package com.torvarex.spiderMember.async.member;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.torvarex.spiderMember.invitation.service.MemberInvitationService;
import com.torvarex.spiderMember.member.entity.MemberMember;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.service.MemberMemberService;
import com.torvarex.spiderMember.member.util.MemberRedisUtil;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 会员信息异步补全
 */
@Service
public class MemberMemberServiceAsync {

    @Autowired
    private MemberInvitationService memberInvitationService;
    @Autowired
    private MemberMemberService memberMemberService;
    /**
     * Injected as a lazy proxy, so the real bean is looked up on first use rather than when this
     * service is built.
     */
    @Autowired
    @Lazy
    private MemberRedisUtil memberRedisUtil;

    /**
     * 生成并保存邀请码
     */
    @Async("taskExecutor")
    public CompletableFuture<String> getInvitationCode(Long id, String tenantId) {
        // Blocks a pool thread until an unused code is found and written, then hands the code back
        // through an already-completed future that callers can join on.
        String code = memberInvitationService.saveMemberInvitationModelByUserId(id, null);
        memberRedisUtil.delMemberModel(tenantId, id);
        return CompletableFuture.completedFuture(code);
    }

    /**
     * 生成并保存消息用户id
     */
    @Async("taskExecutor")
    public void doMessageUserId(String tenantId, MemberModel memberModel) {
        // Example: tenant t1 gives t1_ followed by 32 hex digits, because the four dashes are
        // removed from the 36-character UUID text.
        String messageUserId = tenantId + "_" + UUID.randomUUID().toString().replace("-", "");
        // Updates only the message user id column of the row with this id; the passed model object
        // is not changed.
        memberMemberService.update(Wrappers.lambdaUpdate(MemberMember.class).eq(MemberMember::getId, memberModel.getId())
                .set(MemberMember::getMessageUserId, messageUserId));
        memberRedisUtil.delMemberModel(tenantId, memberModel.getId());
    }
}
