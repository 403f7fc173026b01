/*
 * Exposes POST endpoints under /api/userinfo that change a member's background image, profile
 * fields, password, area and phone number, look up phone numbers, and upload a base64 image. Each
 * handler binds request parameters and hands them straight to MemberInfoRestService, returning
 * that service's ResultDTO as the response body. The controller keeps no state besides the
 * injected service, so no handler depends on another having been called first. Only editPassword
 * catches exceptions and turns them into an error result; every other handler lets failures
 * propagate to Spring.
 */
package com.torvarex.spiderMember.member.controller.api;

import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.service.MemberInfoRestService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/api/userinfo")
public class UserInfoRestController {

    /**
     * The one collaborator shared by all handlers; Spring injects it into the field after
     * construction, so it is set before any request arrives.
     */
    @Autowired
    private MemberInfoRestService memberInfoRestService;

    /**
     * 更新用户背景图片
     *
     * @param file.........背景图片
     * @param uid.........会员id
     * @param token........令牌
     * @param tenantid.....租户id
     * @param base64img....base64格式的背景图片
     * @return 操作结果
     */
    @RequestMapping(value = "backgroundImage", method = RequestMethod.POST, produces =
            {"application/json"})
    @ResponseBody
    public ResultDTO backgroundImage(@RequestParam(value = "background", required = false) MultipartFile
                                             file, @RequestParam("uid") Long uid, @RequestParam("token") String
                                             token, @RequestParam("tenantid") String tenantid, @RequestParam(value =
            "base64img", required = false) String base64img) {

        // Both the multipart part and base64img are optional, so either may reach the service as
        // null; deciding which image source to use is left to the service.
        return memberInfoRestService.updateBackgroundImage(file, uid, token, tenantid, base64img);
    }

    /**
     * 修改个人信息
     *
     * @param sex.........性别
     * @param nickname....昵称
     * @param realName....真实姓名
     * @param email.......邮箱
     * @param avatarURL...头像地址
     * @param mobile......手机号
     * @param intro.......个人简介
     * @param userType....会员类型
     * @param authorInfo..作家信息
     * @param uid.........会员id
     * @param tenantid....租户id
     * @return 操作结果
     */
    @RequestMapping(value = "updateUserInfoByUid", method = RequestMethod.POST, produces =
            {"application/json"})
    @ResponseBody
    public ResultDTO updateUserInfoByUid(@RequestParam(value = "sex", required = false) Integer sex,
                                         @RequestParam(value = "nickname", required = false) String nickname,
                                         @RequestParam(value = "realName", required = false) String realName,
                                         @RequestParam(value = "email", required = false) String email,
                                         @RequestParam(value = "avatarURL", required = false) String avatarURL,
                                         @RequestParam(value = "mobile", required = false) String mobile,
                                         @RequestParam(value = "intro", required = false) String intro,
                                         @RequestParam(value = "userType", required = false) Integer userType,
                                         @RequestParam(value = "authorInfo", required = false) String authorInfo,
                                         @RequestParam("uid") Long uid, @RequestParam("tenantid") String tenantid,
                                         @RequestParam(value = "userCertificationLevel", required = false) Integer userCertificationLevel
    ) {


        // Every profile field is optional and boxed, so an omitted sex, userType or
        // userCertificationLevel arrives as null rather than 0; the positional order here must
        // match the service signature, with uid and tenantid placed before userCertificationLevel.
        return memberInfoRestService.updateUserInfoByUid(sex, nickname, realName, email, avatarURL, mobile, intro, userType, authorInfo, uid, tenantid, userCertificationLevel);
    }

    /**
     * 修改密码
     *
     * @param password.....密码
     * @param newpassword..新密码
     * @param repassword...确认密码
     * @param uid..........会员id
     * @param tenantid.....租户id
     * @return 操作结果
     */
    @RequestMapping(value = "editPassword", method = RequestMethod.POST, produces =
            {"application/json"})
    @ResponseBody
    public ResultDTO editPassword(@RequestParam("password") String password, @RequestParam("newpassword") String
            newpassword, @RequestParam("repassword") String repassword, @RequestParam("uid") Long uid, @RequestParam
                                          ("token") String token, @RequestParam(value = "tenantid", required = true)
                                          String tenantid) {
        ResultDTO result = null;
        // The try block means a failure in the service still returns a well-formed ResultDTO
        // rather than an error page.
        try {
            // Arguments are reordered relative to the method signature: uid and token go first,
            // then the current, new and confirmation passwords, then tenantid.
            result = memberInfoRestService.doEditPassword(uid, token, password, newpassword, repassword, tenantid);
        } catch (Exception e1) {
            // The stack trace is printed before the error result is built, and the exception
            // message is also returned in data so the caller can see the cause.
            e1.printStackTrace();

            // A new ResultDTO is needed because result is still null when the service call throws
            // before assigning it.
            result = new ResultDTO();
            result.setData(e1.getMessage());
            // The fixed code "0010" and its description mark the failure as coming from this catch
            // block rather than from the service.
            result.setCode("0010");
            result.setDescription("内部异常");

        }
        // Returns either the service's own result or the error result built in the catch block.
        return result;
    }

    /**
     * 重置密码
     *
     * @param newpassword...新密码
     * @param repassword....确认密码
     * @param uid...........会员id
     * @param tenantid......租户id
     * @return 操作结果
     */
    @RequestMapping(value = "resetPassword", method = RequestMethod.POST, produces =
            {"application/json"})
    @ResponseBody
    public ResultDTO resetPassword(@RequestParam("newpassword") String newpassword, @RequestParam("repassword")
            String repassword, @RequestParam("uid") Long uid, @RequestParam("tenantid") String tenantid) {

        // Only the two new passwords, uid and tenantid are read here; no token or current password
        // is taken, unlike editPassword.
        return memberInfoRestService.resetPassword(newpassword, repassword, uid, tenantid);
    }


    /**
     * 查询手机号接口
     *
     * @param userIds  用户id
     * @param tenantid 租户id
     */
    @ResponseBody
    @RequestMapping(value = "getPhoneNumbers", method = RequestMethod.POST)
    public ResultDTO getPhoneNumbers(String userIds, String tenantid) throws Exception {

        // Without @RequestParam, Spring binds userIds and tenantid from same-named request
        // parameters and leaves them null when absent; the format of userIds is interpreted only
        // by the service, and any exception it throws propagates out.
        return memberInfoRestService.getPhoneNumbers(userIds, tenantid);
    }


    /**
     * 更新会员地址信息
     *
     * @param uid            会员id
     * @param areaId         区域id
     * @param areaCityId     区域城市id
     * @param areaProvinceId 区域省份id
     * @param tenantid       租户id
     * @return 操作结果
     */
    @RequestMapping(value = "areainfo", method = RequestMethod.POST, produces =
            {"application/json"})
    @ResponseBody
    public ResultDTO areainfo(@RequestParam(value = "areaId", required = false) Long areaId, @RequestParam(value =
            "areaCityId", required = false) Long areaCityId, @RequestParam(value = "areaProvinceId", required = false)
                                      Long areaProvinceId, @RequestParam("uid") Long uid, @RequestParam("token") String
                                      token, @RequestParam("tenantid") String tenantid, @RequestParam(value =
            "mergerName", required = false) String mergerName) {

        // All three area ids and mergerName are optional and arrive as null when omitted, while
        // uid, token and tenantid are required.
        return memberInfoRestService.updateMemberAreainfo(areaId, areaCityId, areaProvinceId, uid, token, tenantid,
                mergerName);

    }


    /**
     * 上传base64图片
     *
     * @param avatar   base64格式的图片
     * @param tenantid 租户id
     */
    @RequestMapping(value = "doBase64Image", method = RequestMethod.POST, produces =
            {"application/json"})
    @ResponseBody
    public ResultDTO doBase64Image(@RequestParam(value = "avatar") String avatar, @RequestParam("tenantid") String
            tenantid) throws Exception {
        // avatar is required, so a request without it is rejected by Spring before this method
        // runs; the declared Exception propagates unchanged.
        return memberInfoRestService.doBase64Image(avatar, tenantid);
    }

    /**
     * 修改手机号码
     *
     * @param uid       用户id
     * @param newNumber 新手机号
     * @param verify    验证码
     * @param token     令牌
     * @param tenantid  租户id
     * @return 操作结果
     */
    @RequestMapping(value = "phoneNumber", method = RequestMethod.POST, produces = {"application/json"})
    @ResponseBody
    public ResultDTO phoneNumber(@RequestParam("uid") Long uid, @RequestParam(value = "newNumber") String newNumber,
                                 @RequestParam("verify") String verify, @RequestParam("token") String token,
                                 @RequestParam("tenantid") String tenantid) {

        // The verification code is passed first, ahead of uid, token, newNumber and tenantid,
        // which differs from the order the parameters are declared.
        return memberInfoRestService.doPhoneNumber(verify, uid, token, newNumber, tenantid);
    }

}
