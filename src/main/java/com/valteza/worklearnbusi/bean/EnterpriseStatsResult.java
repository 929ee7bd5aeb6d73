package com.valteza.worklearnbusi.bean;

/**
 * 企业入库数据
 */
public class EnterpriseStatsResult  {

}
