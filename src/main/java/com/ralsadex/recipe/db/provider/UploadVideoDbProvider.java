/*
 * Tracks UploadFile records in upload_video_tb through a framework EntityManager. save upserts one
 * record, findAll lists them, and deleteById removes rows by their upload id.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.db.sqlite.WhereBuilder;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.uploader.UploadFile;

import java.util.List;

/**
 *	小视频上传标识表
 */
public  class UploadVideoDbProvider {
    EntityManager<UploadFile> entityManager;

    public UploadVideoDbProvider() {
        EntityManagerFactory factory = EntityManagerFactory.getInstance(
                AppApplication.getContext(), 2,
                "recipe", null, null);
        entityManager = factory.getEntityManager(UploadFile.class,
                "upload_video_tb");
    }

    public void save(UploadFile work) {
        if (null != work) {
            entityManager.saveOrUpdate(work);
        }
    }

    public List<UploadFile> findAll() {
        return entityManager.findAll();
    }

    /**
     * Matches on the uploadID column; id goes into WhereBuilder unchecked, including null.
     */
    public void deleteById(String id) {
            WhereBuilder wherebuilder = WhereBuilder.create("uploadID", "=",
                    id);
            entityManager.delete(wherebuilder);
    }

}
