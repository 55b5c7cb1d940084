// Stand-in for the MaterialRefreshLayout library (not served): the refresh listener.
package com.cjj;

public interface MaterialRefreshListener {

    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
