package com.zenlavia.CloudService.Model;

import java.util.List;

public class AppQueryModel<T> {
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
