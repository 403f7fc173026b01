/*
 * Gives a member a fresh random six-character invitation code. It draws codes until no member
 * holds the one drawn, then writes it to the member's row, optionally together with the inviter's
 * code.
 */
package com.torvarex.spiderMember.invitation.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.torvarex.spiderMember.member.entity.MemberMember;
import com.torvarex.spiderMember.member.service.MemberMemberService;
import com.torvarex.spiderMember.util.StringUtil;

import java.security.SecureRandom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 会员邀请码
 */
@Service
public class MemberInvitationService {
    /**
     * 32 characters, leaving out I, O, 0 and 1; six draws give 32^6 = 1,073,741,824 possible
     * codes.
     */
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Autowired
    private MemberMemberService memberMemberService;

    /**
     * 为会员生成未被使用的邀请码并保存，inviterCode 为邀请人的邀请码
     */
    public String saveMemberInvitationModelByUserId(Long uid, String inviterCode) {
        String code;
        // Each pass builds a candidate, and the loop repeats while a count query finds any member
        // already holding it.
        do {
            StringBuilder sb = new StringBuilder(6);
            for (int i = 0; i < 6; i++) {
                sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
            }
            code = sb.toString();
        } while (memberMemberService.count(Wrappers.lambdaQuery(MemberMember.class).eq(MemberMember::getInvitationCode, code)) > 0);
        // The inviter column is set only when inviterCode is non-empty; otherwise it keeps its
        // current value.
        memberMemberService.update(Wrappers.lambdaUpdate(MemberMember.class).eq(MemberMember::getId, uid)
                .set(MemberMember::getInvitationCode, code)
                .set(StringUtil.isNotEmpty(inviterCode), MemberMember::getInviterinvitationCode, inviterCode));
        return code;
    }
}
