package com.privofen.game.network.model;

import com.privofen.game.entity.impl.PlayerModel;

import java.util.List;

/**
 * data of every user reply; the signed-in user is the first of userList.
 */
public class ListJsonDataModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    private List<PlayerModel> userList;

    public List<PlayerModel> getUserList() {
        return userList;
    }

    public void setUserList(List<PlayerModel> userList) {
        this.userList = userList;
    }
}
