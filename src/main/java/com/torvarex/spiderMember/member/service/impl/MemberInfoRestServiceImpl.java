/*
 * Handles member profile changes for a REST layer: profile fields, password reset and change,
 * mobile rebinding, area info, the background image, and a standalone base64 image upload. Most
 * write paths follow one order: verify the login token or load the cached MemberModel from Redis,
 * change the model, write the database through MemberMemberService, store the model back in Redis,
 * and call the async ES update when config "esFlagApi" is exactly "true". Password and mobile
 * changes then remove all of the member's login tokens. Profile and mobile changes also publish an
 * update through MemberUpdateToKafkaService.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.torvarex.spiderMember.common.constant.SMSConstant;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.common.service.SMSService;
import com.torvarex.spiderMember.convert.BeansConvert;
import com.torvarex.spiderMember.elasticearch.service.ESService;
import com.torvarex.spiderMember.elasticearch.service.ESServiceAsync;
import com.torvarex.spiderMember.invitation.service.MemberInvitationService;
import com.torvarex.spiderMember.member.entity.MemberMember;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.enums.MemberMemberEnum;
import com.torvarex.spiderMember.member.enums.MemberOperationEnum;
import com.torvarex.spiderMember.member.enums.UserTypeenum;
import com.torvarex.spiderMember.member.service.LoginTokenService;
import com.torvarex.spiderMember.member.service.MemberInfoRestService;
import com.torvarex.spiderMember.member.service.MemberMemberService;
import com.torvarex.spiderMember.member.service.MemberUpdateToKafkaService;
import com.torvarex.spiderMember.member.util.CheckNicknameUtil;
import com.torvarex.spiderMember.member.util.MemberRedisUtil;
import com.torvarex.spiderMember.member.util.MemberSetingUtil;
import com.torvarex.spiderMember.member.vo.MemberUpdateDto;
import com.torvarex.spiderMember.util.FileNameUtils;
import com.torvarex.spiderMember.util.InitConfigUtil;
import com.torvarex.spiderMember.util.SecurityUtil;
import com.torvarex.spiderMember.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import java.util.Base64;

/**
 * Spring singleton with field-injected collaborators and no per-request state, so each method
 * works only on its arguments and what it loads.
 */
@Service
public class MemberInfoRestServiceImpl implements MemberInfoRestService {
	private static final Logger log = LoggerFactory.getLogger(MemberInfoRestServiceImpl.class);

	/**
	 * On success, verifyToken carries the member's MemberModel as its data; removeAllToken drops
	 * every stored token of a member.
	 */
	@Autowired
	private LoginTokenService loginTokenService;

	@Autowired
	private MemberMemberService memberMemberService;

	/**
	 * Per-tenant MemberModel cache keyed by uid; every successful write path puts the changed
	 * model back here after the database update.
	 */
	@Autowired
	private MemberRedisUtil memberRedisUtil;

	@Autowired
	private MemberSetingUtil memberSetingUtil;

	/**
	 * Synchronous ES reads: phone-number lookup and mobile duplicate checks.
	 */
	@Autowired
	private ESService esService;

	/**
	 * Asynchronous ES writes; called only when "esFlagApi" is "true".
	 */
	@Autowired
	private ESServiceAsync esServiceAsync;

	/**
	 * Checks SMS verify codes and sends change notices.
	 */
	@Autowired
	private SMSService smsService;

	/**
	 * Creates an invitation code for members that have none yet.
	 */
	@Autowired
	private MemberInvitationService memberInvitationService;

	/**
	 * Publishes member-update messages for the IM side.
	 */
	@Autowired
	private MemberUpdateToKafkaService memberUpdateToKafkaService;

	/**
	 * 修改背景图
	 */
	@Override
	public ResultDTO updateBackgroundImage(MultipartFile file, Long uid, String token, String tenantid,
			String base64img) {
		try {
			// Every exception from the worker, including a null file or a base64 header without
			// ';', becomes a generic failure.
			return updateBackgroundImg(file, uid, token, tenantid, base64img);
		} catch (Exception e) {
			e.printStackTrace();
			return ResultDTO.fail("内部异常");
		}
	}

	/*
	 * 更新用户信息,性别，昵称，头像
	 */

	@Override
	public ResultDTO updateUserInfoByUid(Integer sex, String nickname, String realName, String email, String avatarURL,
			String mobile, String intro, Integer userType, String authorInfo, Long uid, String tenantid,
			Integer userCertificationLevel) {
		ResultDTO result = null;
		try {
			// 校验昵称，敏感词校验
			if (StringUtil.isNotEmpty(nickname)) {
				String sensitivityUrl = memberSetingUtil.getCode("sensitivityUrl");
				if (StringUtil.isNotEmpty(sensitivityUrl)) {
					// Any error from the check service is swallowed here, so an unreachable
					// checker lets the nickname through.
					try {
						JSONObject checkResult = CheckNicknameUtil.checkNickname(sensitivityUrl, tenantid, nickname);
						// Only response code 10000 counts as an answer; a null response or another
						// code is just logged and the update proceeds. A missing "code" throws
						// inside this inner try and is swallowed too.
						if (checkResult != null && checkResult.getLong("code").equals(10000l)) {
							JSONObject dataJson = (JSONObject)checkResult.get("data");
							// A "hit" of true rejects the request before the member model is
							// touched.
							if (dataJson.getBoolean("hit")) {
								return ResultDTO.fail("昵称不合规，请修改昵称");
							}
						} else {
							log.error("敏感词验证失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Argument order differs from this method's parameter order (avatarURL and uid come
			// before mobile and tenantid), so keep the positions aligned when editing.
			result = updateUserInfo(sex, nickname, avatarURL, uid, mobile, tenantid, intro, realName, email, userType,
					authorInfo, userCertificationLevel);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result = ResultDTO.fail("内部异常");
			// The exception message is returned in the data field alongside the generic failure
			// text.
			result.setData(e.getMessage());
			return result;
		}
	}

	/**
	 * 重置密码
	 */
	@Override
	public ResultDTO resetPassword(String newpassword, String repassword, Long uid, String tenantid) {
		try {
			// No token check here: the member is read straight from Redis, and checkInfo handles a
			// null result.
			MemberModel memberModel = memberRedisUtil.getMemberModel(tenantid, uid);
			// checkInfo returns null when every check passes, otherwise the failure to send back.
			ResultDTO resultDTO = checkInfo(newpassword, repassword, memberModel);
			if (resultDTO != null) {
				return resultDTO;
			}
			// md5 is computed twice on the same input, so the model and the database row get the
			// same digest.
			memberModel.setPassword(SecurityUtil.md5(newpassword));
			memberMemberService.updatePassWord(uid, SecurityUtil.md5(newpassword));
			memberRedisUtil.setMemberModel(tenantid, memberModel);
			// 删除原来的token
			loginTokenService.removeAllToken(tenantid, memberModel.getId());
			// The flag test is exact and case-sensitive, unlike member_verifyFlag in
			// updateUserInfo.
			if ("true".equals(InitConfigUtil.getValue("esFlagApi"))) {
				log.info("开始同步新密码到es");
				esServiceAsync.memberUpdatetoESASync(memberModel, tenantid);
			}
			// 发送短信
			String text = "您的密码已经修改";
			String mobile = memberModel.getMobile();
			// The notice goes out only when a mobile is on file; an SMS exception lands in the
			// outer catch and yields a failure even though the password is already stored.
			if (StringUtil.isNotEmpty(mobile)) {
				smsService.sendSMS(mobile, text, tenantid, SMSConstant.PHONE_MESSAGE.getState(), null);
			}
			return ResultDTO.success("修改成功");

		} catch (Exception e) {
			e.printStackTrace();
			return ResultDTO.fail("内部异常");
		}

	}

	/*
	 * 修改密码
	 */

	@Override
	public ResultDTO doEditPassword(Long uid, String token, String password, String newpassword, String repassword,
			String tenantid) {
		// Unlike the other public methods there is no surrounding try here, so runtime exceptions
		// such as a null newpassword reach the caller.
		ResultDTO result = loginTokenService.verifyToken(token, tenantid, uid);
		if (!result.isSuccess()) {
			return result;
		}
		MemberModel memberModel = (MemberModel) result.getData();
		// A fresh ResultDTO carries this method's own codes: 0001 length, 0002 mismatch, 0003
		// wrong old password, 0004 no password set.
		result = new ResultDTO();
		String md5Password;
		try {
			md5Password = SecurityUtil.md5(password);
		} catch (NoSuchAlgorithmException e) {
			log.error("密码校验异常:" + e.getMessage());
			return ResultDTO.fail("密码校验异常");
		}
		// The old-password checks run before the new-password rules, so a wrong old password
		// reports 0003 even when the new one is also invalid.
		if (memberModel.getPassword() != null) {
			if (!memberModel.getPassword().equals(md5Password)) {
				result.setCode("0003");
				result.setDescription("原密码输入错误，请重新输入");
				return result;
			}
		} else {
			result.setCode("0004");
			result.setDescription("用户未设置密码");
			return result;
		}
		// Allowed length is 6 to 32 inclusive: 5 or 33 characters return 0001, 6 and 32 pass on to
		// the match check.
		if (newpassword.length() < 6 || newpassword.length() > 32) {
			result.setCode("0001");
			result.setDescription("密码不符要求");
			return result;
		} else if (!newpassword.equals(repassword)) {
			result.setCode("0002");
			result.setDescription("两次输入密码错误");
			return result;
		}
		String md5NewPassword;
		try {
			md5NewPassword = SecurityUtil.md5(newpassword);
		} catch (NoSuchAlgorithmException e) {
			log.error("密码校验异常:" + e.getMessage());
			return ResultDTO.fail("密码校验异常");
		}
		// Order is model, database, tokens, then Redis; this path does no ES sync and sends no
		// SMS.
		memberModel.setPassword(md5NewPassword);
		memberMemberService.updatePassWord(uid, md5NewPassword);
		loginTokenService.removeAllToken(tenantid, uid);
		result.setCode(ResultDTO.SUCCESS_CODE);
		result.setDescription("修改成功");
		memberRedisUtil.setMemberModel(tenantid, memberModel);
		return result;
	}

	/*
	 * 校验新密码
	 */
	private ResultDTO checkInfo(String newpassword, String repassword, MemberModel memberModel) {
		// Returns null when all checks pass, so callers treat any non-null value as the failure to
		// return.
		if (memberModel == null) {
			return ResultDTO.fail("用户不存在");
		}
		log.info(String.valueOf(memberModel.getId()));
		// A null status throws here; in resetPassword that becomes the generic failure.
		if (memberModel.getStatus().equals(MemberMemberEnum.STATUS_FLAG_2.getCode())) {
			return ResultDTO.fail("该用户已经被拉黑，请确认！");
		}

		// Same 6–32 inclusive bounds as doEditPassword, but failures use fail(...) messages
		// instead of numeric codes.
		if (newpassword.length() < 6 || newpassword.length() > 32) {
			return ResultDTO.fail("密码不符要求");
		}
		if (!newpassword.equals(repassword)) {
			return ResultDTO.fail("两次输入密码错误");
		}
		return null;
	}

	/*
	 * 获取手机号码
	 */

	@Override
	public ResultDTO getPhoneNumbers(String userIds, String tenantid) {
		// No token check; userIds is passed through unchanged, and its format is defined by
		// ESService.
		return ResultDTO.success(esService.getUserPhoneNumbers(tenantid, userIds));
	}

	/*
	 * 修改地址信息
	 */

	@Override
	public ResultDTO updateMemberAreainfo(Long areaId, Long areaCityId, Long areaProvinceId, Long uid, String token,
			String tenantid, String mergerName) {
		try {
			ResultDTO resultDTO = loginTokenService.verifyToken(token, tenantid, uid);
			if (!resultDTO.isSuccess()) {
				return resultDTO;
			}
			// The token result's data is not used; the model is reloaded from Redis, and a cache
			// miss gives "用户不存在".
			MemberModel memberModel = memberRedisUtil.getMemberModel(tenantid, uid);
			if (null != memberModel) {
				// Null arguments are written as given, so passing a null areaId clears the stored
				// value.
				memberModel.setAreaId(areaId);
				memberModel.setAreaProvinceId(areaProvinceId);
				memberModel.setAreaCityId(areaCityId);
				memberModel.setMergerName(mergerName);
				// 更新数据库
				memberMemberService.updateMemberAreainfoById(memberModel);
				// The response carries only the four area fields, not the whole profile.
				JSONObject data = new JSONObject(8);
				data.put("areaId", areaId);
				data.put("areaCityId", areaCityId);
				data.put("areaProvinceId", areaProvinceId);
				data.put("mergerName", mergerName);
				memberRedisUtil.setMemberModel(tenantid, memberModel);
				if ("true".equals(InitConfigUtil.getValue("esFlagApi"))) {
					esServiceAsync.memberUpdatetoESASync(memberModel, tenantid);
				}
				ResultDTO result = ResultDTO.success(data);
				result.setDescription("地址修改成功");
				return result;
			}
			return ResultDTO.fail("用户不存在");
		} catch (Exception e) {
			e.printStackTrace();
			return ResultDTO.fail("内部异常");
		}
	}

	/*
	 * base64图片上传
	 */

	@Override
	public ResultDTO doBase64Image(String avatar, String tenantid) {
		try {
			// Files go to the configured upload directory plus a generated subpath, created on
			// demand below.
			String directoryPrefix = InitConfigUtil.getValue("image.upload.directory");
			String targetPath = directoryPrefix + FileNameUtils.genPathName() + "/";
			// The type starts at index 11, the length of "data:image/"; e.g.
			// "data:image/png;base64,AAAA" gives "png". Without a ';', indexOf returns -1,
			// substring throws, and the outer catch returns the generic failure.
			String type = avatar.substring(11, avatar.indexOf(";"));
			Base64.Decoder decoder = null;
			String fileName = "";
			// The type must be exactly "png", "jpg" or "jpeg" in lowercase; "PNG" or "gif" is
			// rejected with empty data.
			if (StringUtil.isNotEmpty(type) && ("png".equals(type) || "jpg".equals(type) || "jpeg".equals(type))) {
				fileName = UUID.randomUUID().toString() + "." + type;
				decoder = Base64.getMimeDecoder();
				// Strips the whole header, e.g. 22 characters for "data:image/png;base64,"; the
				// MIME decoder skips line breaks and other characters outside the base64 alphabet.
				avatar = avatar.substring(("data:image/" + type + ";base64,").length());
			} else {
				ResultDTO resultDTO = ResultDTO.fail("图片格式不正确，只能为png，jpg，jpeg");
				resultDTO.setData("");
				return resultDTO;
			}
			byte[] bytes = decoder.decode(avatar);
			for (int i = 0; i < bytes.length; ++i) {
				if (bytes[i] < 0) {// 调整异常数据
					bytes[i] += 256;
				}
			}
			File filePath = new File(targetPath);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			// The relative path (generated subpath plus file name) is what callers store and what
			// the URLs below are built from.
			String newLogo = FileNameUtils.genPathName() + "/" + fileName;
			File targetFile = new File(targetPath, fileName);
			if (!targetFile.exists()) {
				targetFile.createNewFile();
			}
			// A write error is only logged, so the method still reports success and returns the
			// URLs.
			try (OutputStream out = new FileOutputStream(targetFile)) {
				out.write(bytes);
				out.flush();
			} catch (Exception e) {
				log.error("base64上传微信图片失败：" + e.getMessage());
			}
			String prefix = InitConfigUtil.getValue("image.prefix");
			JSONObject resultJson = new JSONObject(4);
			// The key names "relatioveUrl" and "prefevtUrl" are read by clients as they stand;
			// "avatarURL" holds the same full URL as "prefevtUrl".
			resultJson.put("relatioveUrl", newLogo);
			resultJson.put("prefevtUrl", prefix + newLogo);
			resultJson.put("avatarURL", prefix + newLogo);
			ResultDTO resultDTO = ResultDTO.success("图片上传成功");
			resultDTO.setData(resultJson);
			return resultDTO;
		} catch (Exception e) {
			e.printStackTrace();
			return ResultDTO.fail("内部异常");
		}
	}

	/*
	 * 手机号码重新绑定
	 */

	@Override
	public ResultDTO doPhoneNumber(String verify, Long uid, String token, String newNumber, String tenantid) {
		try {
			// verifyToken's data is the current MemberModel, used below for the old mobile and the
			// id.
			ResultDTO result = loginTokenService.verifyToken(token, tenantid, uid);
			if (!result.isSuccess()) {
				return result;
			}
			MemberModel memberModel = (MemberModel) result.getData();
			// confirmVerifcode returns null when the code matches; any non-null result is the
			// failure to return, and this check runs before the format checks.
			result = smsService.confirmVerifcode(newNumber, verify, SMSConstant.PHONE.getState(), tenantid);
			if (result != null) {
				return result;
			}
			// Only the length is checked: any 11-character string passes, digits or not.
			if (newNumber.length() != 11) {
				return ResultDTO.fail("非法的手机号码格式");
			}
			if (newNumber.equals(memberModel.getMobile())) {
				return ResultDTO.fail("手机号码无改变");
			}
			// A model with only the mobile set serves as the lookup probe; any match, including a
			// blacklisted member, blocks the change.
			MemberModel existingMember = new MemberModel();
			existingMember.setMobile(newNumber);
			existingMember = memberMemberService.selectOneAll(existingMember);
			if (existingMember != null) {
				return ResultDTO.fail("手机号码已存在");
			}
			// Keep the old number so the notice can reach it after the model is changed.
			String oldMobile = memberModel.getMobile();
			memberModel.setMobile(newNumber);
			LambdaUpdateWrapper<MemberMember> updateWrapper = new LambdaUpdateWrapper<>();
			// Updates only the mobile column of the row with this id, leaving other columns
			// untouched.
			updateWrapper.eq(MemberMember::getId, memberModel.getId()).set(MemberMember::getMobile, newNumber);
			memberMemberService.update(updateWrapper);
			// 发送短信
			String text = "您绑定的手机号码已修改为：" + newNumber;
			// The notice goes to the old number when there is one, otherwise to the new one.
			smsService.sendSMS(StringUtil.isNotEmpty(oldMobile) ? oldMobile : newNumber, text, tenantid, SMSConstant.PHONE.getState(), null);
			memberRedisUtil.setMemberModel(tenantid, memberModel);// 更新
			// 主动删除旧的token
			loginTokenService.removeAllToken(tenantid, memberModel.getId());
			if ("true".equals(InitConfigUtil.getValue("esFlagApi"))) {
				esServiceAsync.memberUpdatetoESASync(memberModel, tenantid);
			}
			// 更新imUser
			memberUpdateToKafkaService.operationToKafka(memberModel, MemberOperationEnum.MEMBER_UPDATE.getOperation(),
					tenantid);
			return ResultDTO.success("修改号码成功");
		} catch (Exception e) {
			e.printStackTrace();
			return ResultDTO.fail("内部异常");
		}
	}

	/*
	 * 更新用户基本信息
	 */

	private ResultDTO updateUserInfo(Integer sex, String nickname, String avatarURL, Long uid, String mobile,
			String tenantid, String intro, String realName, String email, Integer userType, String authorInfo,
			Integer userCertificationLevel) throws Exception {
		ResultDTO result = null;
		// Review mode is on only when member_verifyFlag equals "true" ignoring case; then the
		// avatar and nickname go to spare fields.
		boolean memberVerifyFlag = false; // 获取配置判断是否开启审核 默认为关闭
		String member_verifyFlag = InitConfigUtil.getValue("member_verifyFlag");
		if (StringUtil.isNotEmpty(member_verifyFlag) && "true".equalsIgnoreCase(member_verifyFlag)) {
			memberVerifyFlag = true;
		}
		MemberModel memberModel = memberRedisUtil.getMemberModel(tenantid, uid);
		if (null == memberModel) {
			return ResultDTO.fail("修改失败，未找到对应会员信息！");
		}

		// 获取要修改的用户信息
		result = applyMemberChanges(sex, nickname, avatarURL, mobile, tenantid, intro, realName, email, userType, authorInfo,
				userCertificationLevel, result, memberVerifyFlag, memberModel);
		if (result != null) {
			return result;
		}
		// The image prefix turns a relative avatar path into a full URL in the response.
		String prefix = InitConfigUtil.getValue("image.prefix");
		result = ResultDTO.success();
		if (memberVerifyFlag) {
			result.setDescription("修改成功,审核中...");
		} else {
			result.setDescription("修改成功");
		}
		JSONObject data = new JSONObject(32);
		putMemberData(memberModel, prefix, data);
		// The invitation code is created lazily and set on the model before the database, Redis
		// and ES writes below.
		if (StringUtil.isEmpty(memberModel.getInvitationCode())) {
			String invitationCode = memberInvitationService.saveMemberInvitationModelByUserId(uid, null);
			memberModel.setInvitationCode(invitationCode);
		}
		data.put("invitationCode", memberModel.getInvitationCode());
		result.setData(data);

		// 更新mysql
		memberMemberService.getBaseMapper().updateById(BeansConvert.INSTANCE.memberModelToMember(memberModel));
		// 更新redis
		memberRedisUtil.setMemberModel(tenantid, memberModel);
		// 更新es
		if ("true".equals(InitConfigUtil.getValue("esFlagApi"))) {
			esServiceAsync.memberUpdatetoESASync(memberModel, tenantid);
		}
		// The IM message is sent only when nickname, mobile or email was given.
		if (StringUtil.isNotEmpty(nickname) || StringUtil.isNotEmpty(mobile) || StringUtil.isNotEmpty(email)) {
			// The nickname is read from the model, so in review mode the message carries the
			// current nickname, not the pending spare one.
			nickname = memberModel.getNickname();
			// Null falls back to the stored value, but an empty string is sent as given; e.g.
			// mobile "" with email "a@b" sends mobile "".
			mobile = mobile != null ? mobile : memberModel.getMobile();
			email = email != null ? email : memberModel.getEmail();
			// 更新imUser
			MemberUpdateDto memberUpdateDto = new MemberUpdateDto();
			memberUpdateDto.setMemberId(memberModel.getId());
			memberUpdateDto.setUserName(memberModel.getUsername());
			memberUpdateDto.setNickName(nickname);
			memberUpdateDto.setMobile(mobile);
			memberUpdateDto.setEmail(email);
			memberUpdateDto.setOperation(MemberOperationEnum.MEMBER_UPDATE.getOperation());
			memberUpdateDto.setTenantId(tenantid);
			memberUpdateToKafkaService.operationToKafka(memberUpdateDto);
		}
		return result;

	}

	/**
	 * Flattens the model into the response map: null strings become "", a null integral becomes 0,
	 * and a null sex becomes -1.
	 */
	private void putMemberData(MemberModel memberModel, String prefix, JSONObject data) {
		data.put("userid", memberModel.getId());
		data.put("username", StringUtil.isEmpty(memberModel.getUsername()) ? "" : memberModel.getUsername());
		data.put("nickname", StringUtil.isEmpty(memberModel.getNickname()) ? "" : memberModel.getNickname());
		data.put("mobile", StringUtil.isEmpty(memberModel.getMobile()) ? "" : memberModel.getMobile());
		String avatar = memberModel.getAvatar();
		if (StringUtil.isEmpty(avatar)) {
			data.put("avatar", "");
		} else {
			// The case-insensitive "http" test also covers "https"; a relative value such as
			// "img/a.png" becomes prefix + "img/a.png".
			if (!avatar.toLowerCase().startsWith("http")) {
				data.put("avatar", prefix + avatar);
			} else {
				data.put("avatar", avatar);
			}
		}
		data.put("redites", memberModel.getIntegral() == null ? 0 : memberModel.getIntegral().longValue());
		// groupId and token are always returned empty on this path.
		data.put("groupId", "");
		data.put("token", "");
		data.put("sex", memberModel.getSex() == null ? -1 : memberModel.getSex().intValue());
		data.put("birthday", memberModel.getBirthday());
		data.put("platforms", memberModel.getPlatforms());
		data.put("realName", memberModel.getRealname());
		data.put("unionId", memberModel.getUnionId());
	}

	/**
	 * Changes memberModel in place and returns null on success; the result parameter is only
	 * reused to build the duplicate-mobile failure.
	 */
	private ResultDTO applyMemberChanges(Integer sex, String nickname, String avatarURL, String mobile, String tenantid,
			String intro, String realName, String email, Integer userType, String authorInfo,
			Integer userCertificationLevel, ResultDTO result, boolean memberVerifyFlag, MemberModel memberModel) {
		// Sex is checked first and only 1 or 2 are accepted, so a bad value fails before any field
		// is changed.
		if (sex != null) {
			if (sex == 1 || sex == 2) {
				memberModel.setSex(sex);
			} else {
				return ResultDTO.fail("性别参数值错误！");
			}
		}
		// Empty strings leave a field unchanged, so these fields cannot be cleared through this
		// path.
		if (StringUtil.isNotEmpty(avatarURL)) {
			if (memberVerifyFlag) { // 只更新备用
				memberModel.setSpareAvatar(avatarURL);
			} else {
				memberModel.setAvatar(avatarURL);
			}
		}
		if (StringUtil.isNotEmpty(nickname)) {
			if (memberVerifyFlag) { // 只更新备用
				memberModel.setSpareNickName(nickname);
			} else {
				memberModel.setNickname(nickname);
			}
		}
		if (StringUtil.isNotEmpty(intro)) {
			memberModel.setIntro(intro);
		}
		if (StringUtil.isNotEmpty(realName)) {
			memberModel.setRealname(realName);
		}
		if (StringUtil.isNotEmpty(email)) {
			memberModel.setEmail(email);
		}
		// An unchanged mobile skips the duplicate lookup; a new one is checked through ES or the
		// database, depending on the same "esFlagApi" flag.
		if (StringUtil.isNotEmpty(mobile)) {
			String mobileOld = memberModel.getMobile();
			if (StringUtil.isNotEmpty(mobileOld) && mobileOld.equals(mobile)) {
				memberModel.setMobile(mobileOld);
			} else {
				MemberModel existingMember = new MemberModel();
				existingMember.setMobile(mobile);
				if ("true".equals(InitConfigUtil.getValue("esFlagApi"))) {
					existingMember = esService.getMemberModelByEs(tenantid, existingMember);
				} else {
					existingMember = memberMemberService.selectMemberModel(existingMember);
				}
				// A duplicate returns code 0003; the fields set above stay changed on the model
				// but are not saved by this method.
				if (existingMember != null) {
					if (result == null) {
						result = new ResultDTO();
					}
					result.setCode("0003");
					result.setDescription("手机号码已存在");
					return result;
				} else {
					memberModel.setMobile(mobile);
				}
			}
		}
		// A userType of 0 is mapped to the PERSONAL code; any other non-null value is stored as
		// given.
		if (userType != null && userType == 0) {
			memberModel.setUserType(UserTypeenum.PERSONAL.getCode());
		} else if (userType != null) {
			memberModel.setUserType(userType);
		}
		// Only a null check here, so an empty authorInfo or a level of 0 is stored.
		if (authorInfo != null) {
			memberModel.setAuthorInfo(authorInfo);
		}
		if (userCertificationLevel != null) {
			memberModel.setUserCertificationLevel(userCertificationLevel);
		}
		// Set on every successful pass, whatever fields changed.
		memberModel.setUpdateCimMessage(true);
		return null;
	}

	/*
	 * 更新背景图
	 */

	private ResultDTO updateBackgroundImg(MultipartFile file, Long uid, String token, String tenantid,
			String base64img) throws IOException {
		ResultDTO result = loginTokenService.verifyToken(token, tenantid, uid);
		if (!result.isSuccess()) {
			return result;
		}
		// The subpath is generated once and used for both the disk location and the stored
		// relative path.
		String fileNamePath = FileNameUtils.genPathName();
		String directoryPrefix = InitConfigUtil.getValue("image.upload.directory");
		String targetPath = directoryPrefix + fileNamePath + "/";
		// A non-empty base64 image takes precedence, and the multipart file is then ignored.
		if (StringUtil.isNotEmpty(base64img)) {
			String type = base64img.substring(11, base64img.indexOf(";"));
			Base64.Decoder decoder = null;
			String fileName = "";
			if (StringUtil.isNotEmpty(type) && ("png".equals(type) || "jpg".equals(type) || "jpeg".equals(type))) {
				fileName = UUID.randomUUID() + "." + type;
				decoder = Base64.getMimeDecoder();
				base64img = base64img.substring(("data:image/" + type + ";base64,").length());
			} else {
				return ResultDTO.fail("图片格式不正确，只能为png，jpg，jpeg");
			}
			byte[] bytes = decoder.decode(base64img);
			for (int i = 0; i < bytes.length; ++i) {
				if (bytes[i] < 0) {// 调整异常数据
					bytes[i] += 256;
				}
			}
			File filePath = new File(targetPath);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			String newLogo = fileNamePath + "/" + fileName;
			// The database record is updated first; the file is written only if that succeeds, and
			// a write error is only logged.
			result = memberMemberService.doBackgroundImage(uid, newLogo, tenantid);
			if (result.isSuccess()) {
				File targetFile = new File(targetPath, fileName);
				if (!targetFile.exists()) {
					targetFile.createNewFile();
				}
				try (OutputStream out = new FileOutputStream(targetFile)) {
					out.write(bytes);
					out.flush();
				} catch (Exception e) {
					log.error("上传base64背景图出现错误:" + e.getMessage());
				}
			}
		} else {
			// A null file or a name without a dot throws here and becomes the generic failure in
			// updateBackgroundImage.
			String filename = file.getOriginalFilename();
			// Drops any directory part with either separator; e.g. "C:\pics\bg.PNG" gives
			// "bg.PNG".
			String baseName = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
			// The extension starts at the first dot, so "bg.final.png" yields ".final.png" and is
			// rejected.
			String ext = baseName.substring(baseName.indexOf("."));
			// The check ignores case, but the extension keeps its original case in the stored file
			// name.
			if (!Arrays.asList(".png", ".jpg", ".jpeg").contains(ext.toLowerCase())) {
				return ResultDTO.fail("图片格式不正确，只能为png，jpg，jpeg");
			}
			String targetFilename = FileNameUtils.genFileName() + ext;
			String newLogo = fileNamePath + "/" + targetFilename;
			result = memberMemberService.doBackgroundImage(uid, newLogo, tenantid);
			if (result.isSuccess()) {
				File targetFile = new File(targetPath, targetFilename);
				File targetDir = targetFile.getParentFile();
				if (!targetDir.exists()) {
					targetDir.mkdirs();
				}
				file.transferTo(targetFile);
			}
		}
		return result;
	}

}
