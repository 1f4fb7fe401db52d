/*
 * Caches VideoInfo rows in recipe_video_tb through a framework EntityManager. save upserts a list,
 * findAll reads rows sorted on location, and deleteAll clears the table.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.VideoInfo;

import java.util.List;

/**
 * 视频保存数据库
 */

public  class VideoDbProvider {
    EntityManager<VideoInfo> entityManager;

    public VideoDbProvider() {
        EntityManagerFactory factory = EntityManagerFactory.getInstance(
                AppApplication.getContext(), 2,
                "recipe", null, null);
        entityManager = factory.getEntityManager(VideoInfo.class,
                "recipe_video_tb");
    }

    /**
     * A null list is skipped; otherwise rows are inserted or updated in place through
     * saveOrUpdateAll.
     */
    public void save(List<VideoInfo> video) {
        if (null != video) {
            entityManager.saveOrUpdateAll(video);
        }
    }

    public List<VideoInfo> findAll() {
    	Selector select=Selector.create();
    	// Sorted on the location column; Selector defines which direction the false flag picks.
    	select.orderBy("location", false);
    	return entityManager.findAll(select);
    }

    public void deleteAll() {
        entityManager.deleteAll();
    }

}
