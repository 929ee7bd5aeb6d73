package com.zenlavia.AdsPlug.offers;

/**
* @Description: 
* 积分服务
*/
public interface AdsPlugPointsService {
    /**
     * 给用户增加积分累计
     * @param points  需要增加的积分
     * @return 是否成功
     */
    boolean awardPoints(int points);
    
    /**
     * 给用户减少分数
     * @param points 需要减少的积分
     * @return 减少了该用户积分后返回的剩余积分 
     */
    int spendPoints(int points);
    
    /**
     * 查询用户剩余积分
     * @return 返回当前用户剩余的积分
     */
    int queryPoints();
    
    /**
     * 提供回调机制
     * @param adsPlugPointsChangeNotify 回调机制
     */
    void registerNotify(AdsPlugPointsChangeNotify adsPlugPointsChangeNotify);
}
