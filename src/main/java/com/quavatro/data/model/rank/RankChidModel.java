/*
 * Ranking sub-category with id, name and a value label.
 */
package com.quavatro.data.model.rank;

/**
 * <b>功能描述：</b>直播排行榜子分类实体 <br />
 */
public class RankChidModel {

    public int id;
    public String name;
    /** 表现次数的 'days是天' */
    public String valueName;

    /**
     * For id 3, name week and valueName days, this prints RankChidModel [id=3, name=week,
     * valueName=days].
     */
    @Override
    public String toString() {
        return "RankChidModel [id=" + id + ", name=" + name + ", valueName="
                + valueName + "]";
    }


}
