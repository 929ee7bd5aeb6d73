/*
 * Response bean for a user's profile. toString turns its fields into a readable multi-line
 * summary.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.Result;

public class UserDataResult extends Result {
    public String picUrl;
    public String mobile;
    public String userName;
    // 0 表示普通用户；1表示VIP用户
    public int userType;
    // 0 表示保密 1表示男 2表示女
    public int sex;
    // 已学习时间
    public String studyTime;
    public String name;
    public String email;
    public String unit;

    @Override
    public String toString() {
        // Writes one labelled line per field, joined by newlines with no trailing newline, and a
        // null field prints as "null". Only userType 0 or 1 and sex 1 or 2 are mapped to text, and
        // any other value gets the unknown label. For example, sex 0 prints the unknown label.
        StringBuilder builder = new StringBuilder();

        builder.append("用户名：").append(userName).append("\n").append("手机：").append(mobile).append("\n")
                .append("学习时长：").append(studyTime).append("\n").append("头像地址：").append(picUrl).append("\n").append("昵称：")
                .append(name).append("\n").append("用户类别：").append(userType == 0 ? "普通用户" : (userType == 1 ? "VIP" : "未知")).append("\n")
                .append("性别：").append(sex == 1 ? "男" : (sex == 2 ? "女" : "未知")).append("\n").append("单位：").append(unit);

        return builder.toString();
    }
}
