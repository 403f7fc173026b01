/*
 * Declares token operations scoped by tenant id and user id: adding a login token from the
 * request, mobile info and login time, verifying a token, removing one or all tokens, producing a
 * token string and checking a login. addLoginToken may throw IOException.
 */
package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.entity.LoginToken;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public interface LoginTokenService extends IService<LoginToken> {

    String addLoginToken(HttpServletRequest request, String mobileInfo, long uid, String tenantid, long nowTime, String token) throws IOException;

    ResultDTO verifyToken(String token, String tenantid, Long uid);

    boolean removeAllToken(String tenantid, Long uid);

    boolean removeOneToken(String tenantid, Long uid, String token);

    String getToken();

    boolean checkLoginToken(long uid, String tenantid);
}
