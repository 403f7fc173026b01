/*
 * Adds a bulk delete of every token row whose user_id matches; it returns the number of rows
 * removed, which is zero when the user has none.
 */
package com.torvarex.spiderMember.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvarex.spiderMember.member.entity.LoginToken;

import org.apache.ibatis.annotations.Delete;

public interface LoginTokenMapper extends BaseMapper<LoginToken> {

    /**
     * 删除会员的全部token
     */
    @Delete("delete from login_token where user_id = #{uid}")
    int deleteToken(Long uid);
}
