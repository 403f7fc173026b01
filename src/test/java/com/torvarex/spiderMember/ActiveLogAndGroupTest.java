package com.torvarex.spiderMember;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvarex.spiderMember.member.entity.MemberActiveLog;
import com.torvarex.spiderMember.member.entity.MemberGroup;
import com.torvarex.spiderMember.member.service.MemberActiveLogService;
import com.torvarex.spiderMember.member.service.MemberGroupService;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ActiveLogAndGroupTest extends BaseTest {
    @Autowired
    private MemberActiveLogService memberActiveLogService;
    @Autowired
    private MemberGroupService memberGroupService;

    @Test
    void activeLogAndGroupAreSavedAndReadBack() {
        MemberActiveLog log = new MemberActiveLog();
        log.setMemberId(7L);
        log.setActiveTime(new Date());
        memberActiveLogService.save(log);
        MemberGroup group = new MemberGroup();
        group.setName("vip");
        memberGroupService.save(group);

        assertEquals(7L, memberActiveLogService.getById(log.getId()).getMemberId());
        assertEquals("vip", memberGroupService.getById(group.getId()).getName());
    }
}
