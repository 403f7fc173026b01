CREATE TABLE IF NOT EXISTS member_member (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(64), nickname VARCHAR(64), mobile VARCHAR(20), password VARCHAR(64),
  avatar VARCHAR(255), spare_avatar VARCHAR(255), spare_nick_name VARCHAR(64),
  sex INT, birthday DATETIME, platforms VARCHAR(64), realname VARCHAR(64), union_id VARCHAR(64),
  integral BIGINT, status INT DEFAULT 1, silence_flag INT DEFAULT 0, token VARCHAR(64),
  message_user_id VARCHAR(128), intro VARCHAR(500), email VARCHAR(128),
  area_id BIGINT, area_city_id BIGINT, area_province_id BIGINT, merger_name VARCHAR(255),
  user_type INT, author_info TEXT, user_certification_level INT,
  invitation_code VARCHAR(16), inviterinvitation_code VARCHAR(16), inviter_count BIGINT,
  background_image VARCHAR(255), helper_status INT, groupid BIGINT, type INT, live_permission INT,
  id_name VARCHAR(64), id_card VARCHAR(32), m_uid BIGINT, privacy_flag INT, regtime DATETIME,
  KEY idx_mobile (mobile), KEY idx_message_user_id (message_user_id)
);
CREATE TABLE IF NOT EXISTS login_device (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, member_id BIGINT NOT NULL, device_id VARCHAR(128) NOT NULL,
  device_name VARCHAR(128), login_address VARCHAR(255), login_date DATETIME, latest_active_date DATETIME,
  KEY idx_member_device (member_id, device_id)
);
CREATE TABLE IF NOT EXISTS login_token (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, user_id BIGINT NOT NULL, token VARCHAR(64) NOT NULL,
  login_time BIGINT, mobile_info VARCHAR(255), ip_address VARCHAR(64),
  KEY idx_user (user_id), KEY idx_token (token)
);
CREATE TABLE IF NOT EXISTS member_complain (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, member_id BIGINT, mobile VARCHAR(20), openid VARCHAR(128),
  complain_type INT, state INT, complain_content VARCHAR(500), complain_time DATETIME,
  handle_id_time DATETIME, handle_id_method INT, handle_name VARCHAR(64), handle_content VARCHAR(500),
  contact_number VARCHAR(20), true_name VARCHAR(64), id_card VARCHAR(32), area_code VARCHAR(32),
  email VARCHAR(128), remarks VARCHAR(255), login_device TEXT,
  KEY idx_member (member_id)
);
CREATE TABLE IF NOT EXISTS member_black (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, member_id BIGINT NOT NULL, black_type INT NOT NULL,
  reason VARCHAR(255), expiretime BIGINT,
  KEY idx_member (member_id)
);
CREATE TABLE IF NOT EXISTS member_area (
  id BIGINT PRIMARY KEY, name VARCHAR(64), parent_id BIGINT, level_type INT
);
CREATE TABLE IF NOT EXISTS member_other (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, openid VARCHAR(128), uid BIGINT,
  KEY idx_openid (openid), KEY idx_uid (uid)
);
CREATE TABLE IF NOT EXISTS member_setting (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, expiretime INT, expiretime_type INT, code TEXT
);
CREATE TABLE IF NOT EXISTS member_address (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, member_id BIGINT, address VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS member_active_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, member_id BIGINT, active_time DATETIME
);
CREATE TABLE IF NOT EXISTS member_group (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS member_member_integral (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, member_id BIGINT NOT NULL, rank_level INT,
  total_growth_value DECIMAL(18,2), level_growth_value DECIMAL(18,2), total_integral DECIMAL(18,2),
  medal_num INT, equipment_num INT,
  KEY idx_member (member_id)
);
CREATE TABLE IF NOT EXISTS member_member_right (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, member_id BIGINT NOT NULL, rank_level INT,
  right_code VARCHAR(64), right_value VARCHAR(255),
  KEY idx_member (member_id)
);
CREATE TABLE IF NOT EXISTS member_rank_level (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, rank_level INT, rank_title VARCHAR(64), thumbnail VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS member_rank_right (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, rank_level INT, right_code VARCHAR(64), right_value VARCHAR(255)
);
