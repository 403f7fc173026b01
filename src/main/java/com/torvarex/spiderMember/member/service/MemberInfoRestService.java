/*
 * Declares member profile operations that return ResultDTO: setting the background image from an
 * upload or a base64 string, updating profile fields, resetting or changing the password, fetching
 * phone numbers for a string of user ids, updating area info, handling a base64 avatar, and
 * changing the phone number with a verification code. Every method takes a tenant id, and several
 * also take the member's token.
 */
package com.torvarex.spiderMember.member.service;

import com.torvarex.spiderMember.common.result.ResultDTO;

import org.springframework.web.multipart.MultipartFile;

/**
 * 会员信息接口服务
 */
public interface MemberInfoRestService {

    ResultDTO updateBackgroundImage(MultipartFile file, Long uid, String token, String tenantid, String base64img);

    ResultDTO updateUserInfoByUid(Integer sex, String nickname, String realName, String email, String avatarURL,
            String mobile, String intro, Integer userType, String authorInfo, Long uid, String tenantid,
            Integer userCertificationLevel);

    ResultDTO resetPassword(String newpassword, String repassword, Long uid, String tenantid);

    ResultDTO doEditPassword(Long uid, String token, String password, String newpassword, String repassword,
            String tenantid);

    ResultDTO getPhoneNumbers(String userIds, String tenantid);

    ResultDTO updateMemberAreainfo(Long areaId, Long areaCityId, Long areaProvinceId, Long uid, String token,
            String tenantid, String mergerName);

    ResultDTO doBase64Image(String avatar, String tenantid);

    ResultDTO doPhoneNumber(String verify, Long uid, String token, String newNumber, String tenantid);
}
