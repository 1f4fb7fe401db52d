/*
 * Stores the shopping list in the SQLite table shopping_list as one row per ingredient, each
 * tagged with the recipe it came from, and reads it back for display. Rows enter through the
 * insert overloads, or updateData replaces the whole table. findAll groups rows by recipe_id and
 * fills each group through findByRecepeId, while findByType and findHaveBuy filter on the is_buy
 * flag. Several readers pass results through merger, which folds rows that share a food name into
 * one entry with comma-joined localId and id values; updateById and updateAll accept those joined
 * ids to set is_buy on every underlying row. Each method opens its own handle from DatabaseHelper
 * and closes it in finally.
 */
package com.ralsadex.recipe.db.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.DatabaseHelper;
import com.ralsadex.recipe.entity.FoodEntity;
import com.ralsadex.recipe.entity.MenuDetailFoodsItem;
import com.ralsadex.recipe.entity.MenuDetailItem;
import com.ralsadex.recipe.entity.Shoping;

import java.util.ArrayList;
import java.util.Iterator;

public class ShopingListProvider
{
    /**
     * Used to open the database through DatabaseHelper and, in findAll, to look up the resource
     * label for recipe_id -1.
     */
    private Context mContext;

    /**
     * Table and column names; the read queries select exactly these names, using aliases where
     * needed, so parseEntity can find them with getColumnIndex.
     */
    public static final String TABLE_NAME = "shopping_list";

    public static final String ID = "id";

    public static final String RECIPE_ID = "recipe_id";

    public static final String RECIPE_NAME = "recipe_name";

    public static final String FOOD_NAME = "food_name";

    public static final String PURCHASE = "purchase";

    public static final String TYPE_CODE = "type_code";

    public static final String IS_BUY = "is_buy";

    /**
     * Row key used by updateById; an entry that merger has folded carries several of these joined
     * by commas.
     */
    public static final String LOCAL_ID = "localId";

    public ShopingListProvider(Context context)
    {
        mContext = context;
    }

    /**
     * Adds every ingredient of one recipe in one transaction and returns true once it is marked
     * successful. It returns false if any row already has the recipe's id or if a statement
     * throws, and true with nothing written when ingredients is null.
     */
    public boolean insert(
            MenuDetailItem item)
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        int result = 0;
        try
        {
            db.beginTransaction();
            StringBuilder sql = new StringBuilder(
                    "select s.recipe_id from shopping_list s where s.recipe_id=? ");
            Cursor cursor = db.rawQuery(sql.toString(), new String[] { item.obj.id });
            // 如果本地存在这个天谱则不添加
            if (cursor.getCount() > 0)
            {
                // result is still 0, so this returns false; finally still ends the unmarked
                // transaction and closes the database.
                return result == 1;
            }
            if (item.obj.ingredients != null)
            {
                for (MenuDetailFoodsItem foods : item.obj.ingredients)
                {
                    // Values bind in column order, so the ingredient's dosage goes into purchase
                    // and its type into type_code.
                    String insertSql = "insert into shopping_list(recipe_id,food_name,recipe_name,purchase,type_code )values(?,?,?,?,?);";

                    db.execSQL(insertSql,
                            new Object[] { item.obj.id, foods.item, item.obj.name,
                                    foods.dosage, foods.type });
                }
            }
            db.setTransactionSuccessful();
            result = 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            DatabaseHelper.closeDB(db);
        }
        return result == 1;
    }

    /**
     * Writes one row outside any transaction; args is reordered to match the column list, so
     * foodsName and type_code change places relative to the parameter order.
     */
    public void insert(String id, String recipeName, String type_code, String foodsName,
            String purchase)
    {
        Object[] args = new Object[] { id, foodsName, recipeName, purchase, type_code };
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        try
        {
            String insertSql = "insert into shopping_list(recipe_id,food_name,recipe_name,purchase,type_code )values(?,?,?,?,?);";

            db.execSQL(insertSql, args);
        }
        finally
        {
            DatabaseHelper.closeDB(db);
        }
    }

    /**
     * Batch insert in one transaction. A null list leaves the transaction unmarked, so nothing is
     * committed; exceptions reach the caller after finally has ended the transaction.
     */
    public void insert(ArrayList<FoodEntity> list)
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        try
        {
            db.beginTransaction();
            if (list != null)
            {
                for (FoodEntity entity : list)
                {
                    String insertSql = "insert into shopping_list(recipe_id,food_name,recipe_name,purchase,type_code )values(?,?,?,?,?);";

                    db.execSQL(insertSql, new Object[] { entity.recipeId, entity.item,
                            entity.recipeName, entity.dosage, entity.type });
                }
                db.setTransactionSuccessful();
            }
        }
        finally
        {
            db.endTransaction();
            DatabaseHelper.closeDB(db);
        }
    }

    /**
     * Replaces the whole table with the list and keeps each entity's server id and isBought flag.
     * The delete and the inserts share one transaction, so if an insert throws, the delete is
     * rolled back too; a null list leaves the table untouched.
     */
    public void updateData(ArrayList<FoodEntity> list)
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        try
        {
            db.beginTransaction();
            if (list != null)
            {
                db.delete("shopping_list", null, null);
                for (FoodEntity entity : list)
                {
                    String insertSql = "insert into shopping_list(id,recipe_id,food_name,recipe_name,purchase,type_code,is_buy )values(?,?,?,?,?,?,?);";

                    db.execSQL(insertSql, new Object[] { entity.id, entity.recipeId, entity.item,
                            entity.recipeName, entity.dosage, entity.type, entity.isBought });
                }
                db.setTransactionSuccessful();
            }
        }
        finally
        {
            db.endTransaction();
            DatabaseHelper.closeDB(db);
        }
    }

    /**
     * Builds one Shoping per distinct recipe_id, each holding its rows; returns null if any step
     * throws.
     */
    public ArrayList<Shoping> findAll()
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        ArrayList<Shoping> shopList = new ArrayList<Shoping>();
        try
        {
            StringBuilder sql = new StringBuilder(
                    "select s.recipe_id ,s.recipe_name from "
                            +
                            "shopping_list s group by s.recipe_id order by s.recipe_id desc");
            Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
            while (cursor.moveToNext())
            {
                Shoping shoping = new Shoping();
                shoping.setId(cursor.getString(cursor.getColumnIndex(RECIPE_ID)));
                shoping.setName(cursor.getString(cursor.getColumnIndex(RECIPE_NAME)));
                // Rows with recipe_id -1 belong to no recipe; they get the R.string.other label
                // and, unlike recipe groups, are merged by food name.
                if (shoping.getId().equals("-1"))
                {
                    shoping.setName(mContext.getResources().getString(R.string.other));
                    shoping.setFoodList(merger(findByRecepeId(shoping.getId())));
                }
                else
                {
                    shoping.setFoodList(findByRecepeId(shoping.getId()));
                }
                shopList.add(shoping);
            }
            cursor.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            DatabaseHelper.closeDB(db);
        }
        return shopList;
    }

    /**
     * Returns every row for one recipe_id without merging, or null if the query throws.
     */
    public ArrayList<FoodEntity> findByRecepeId(String recipe_id)
    {

        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        ArrayList<FoodEntity> foodlist = new ArrayList<FoodEntity>();
        try
        {
            StringBuilder sql = new StringBuilder(
                    "select s.localId,s.id,s.recipe_id,s.food_name,s.recipe_name,s.purchase,s.type_code,s.is_buy"
                            + " from shopping_list s where s.recipe_id=? ");
            Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(recipe_id) });
            while (cursor.moveToNext())
            {
                FoodEntity entity = parseEntity(cursor);
                foodlist.add(entity);
            }
            cursor.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            DatabaseHelper.closeDB(db);
        }
        return foodlist;
    }

    /**
     * Unbought rows (is_buy 0) of one type code, merged by food name; null on failure.
     */
    public ArrayList<FoodEntity> findByType(String typeCode)
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        ArrayList<FoodEntity> foodlist = new ArrayList<FoodEntity>();
        try
        {
            StringBuilder sql = new StringBuilder(
                    "select s.localId,s.id as id,s.recipe_id,s.food_name,s.recipe_name,s.purchase purchase,s.type_code,s.is_buy "
                            +
                            "from shopping_list s " +
                            "where s.is_buy = ? and s.type_code=?");
            Cursor cursor = db.rawQuery(sql.toString(),
                    new String[] { String.valueOf(0), typeCode });
            while (cursor.moveToNext())
            {
                FoodEntity entity = parseEntity(cursor);
                foodlist.add(entity);
            }
            cursor.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            DatabaseHelper.closeDB(db);
        }
        return merger(foodlist);
    }

    /**
     * Bought rows (is_buy 1) of every type, merged by food name; null on failure.
     */
    public ArrayList<FoodEntity> findHaveBuy()
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        ArrayList<FoodEntity> foodlist = new ArrayList<FoodEntity>();
        try
        {
            StringBuilder sql = new StringBuilder(
                    "select s.localId,s.id,s.recipe_id,s.food_name,s.recipe_name,s.purchase purchase,s.type_code,s.is_buy "
                            +
                            "from shopping_list s where s.is_buy = 1 ");
            Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
            while (cursor.moveToNext())
            {
                FoodEntity entity = parseEntity(cursor);
                foodlist.add(entity);
            }
            cursor.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            DatabaseHelper.closeDB(db);
        }
        return merger(foodlist);
    }

    /**
     * Reads the current cursor row by column name, so the calling query must select all eight
     * columns under these names; localId is read as an int and stored as its decimal string.
     */
    private FoodEntity parseEntity(Cursor cursor)
    {
        FoodEntity entity = new FoodEntity();
        entity.localId = String.valueOf(cursor.getInt(cursor.getColumnIndex(LOCAL_ID)));
        entity.id = cursor.getString(cursor.getColumnIndex(ID));
        entity.recipeId = cursor.getString(cursor.getColumnIndex(RECIPE_ID));
        entity.item = cursor.getString(cursor.getColumnIndex(FOOD_NAME));
        entity.recipeName = cursor.getString(cursor.getColumnIndex(RECIPE_NAME));
        entity.dosage = cursor.getString(cursor.getColumnIndex(PURCHASE));
        entity.type = cursor.getString(cursor.getColumnIndex(TYPE_CODE));
        entity.isBought = cursor.getInt(cursor.getColumnIndex(IS_BUY));
        return entity;
    }

    /**
     * Deletes all rows for each id in a comma-separated string, so "12,15" removes both recipes'
     * rows in one transaction. Returns true only when the transaction is marked successful; a
     * string of commas alone splits to an empty array and returns false.
     */
    public boolean delete(String recipIds)
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        boolean result = false;
        String[] ids = recipIds.split(",");
        try
        {
            db.beginTransaction();
            if (ids.length > 0)
            {
                for (int i = 0; i < ids.length; i++)
                {
                    db.delete("shopping_list", RECIPE_ID + " =?", new String[] { ids[i] });
                }
                result = true;
                db.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            DatabaseHelper.closeDB(db);
        }
        return result;
    }

    /**
     * Sets is_buy on every row with that food name, across all recipes. Android binds the Boolean
     * as 1 or 0, the values findByType and findHaveBuy filter on. Errors are printed and
     * swallowed.
     */
    public void updateByName(String foodName, boolean isBought)
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        Object[] args = new Object[] { isBought, foodName };
        try
        {
            String insertSql = "update shopping_list set is_buy=? where food_name=? ";

            db.execSQL(insertSql, args);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DatabaseHelper.closeDB(db);
        }
    }

    /**
     * Sets is_buy to isChecked for each localId in a comma-separated list, so a merged entry's
     * localId such as "3,7" updates both rows. If any update throws, the error is printed and none
     * of the updates commit.
     */
    public void updateById(String ids, int isChecked)
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        String[] id = ids.split(",");
        db.beginTransaction();
        try
        {
            for (int i = 0; i < id.length; i++)
            {
                Object[] args = new Object[] { isChecked, id[i] };
                String insertSql = "update shopping_list set is_buy=? where localId=? ";
                db.execSQL(insertSql, args);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            DatabaseHelper.closeDB(db);
        }
    }

    /**
     * Resets is_buy to 0 for every row behind the entries by joining their localIds. For example,
     * entries with "1,2" and "5" give "1,2,5"; a null or empty list does nothing.
     */
    public void updateAll(ArrayList<FoodEntity> foodList)
    {
        if (foodList != null)
        {
            String ids = null;
            for (FoodEntity f : foodList)
            {
                ids = ids == null ? f.localId : (ids + "," + f.localId);
            }
            if (!StringUtils.isEmpty(ids))
            {
                updateById(ids, 0);
            }
        }
    }

    /**
     * Folds entries with an equal item into one, changing and returning the same list. Each entry
     * from the iterator is compared with the others; on a match, its localId and id are put in
     * front of the other entry's values with a comma, and it is removed. Trace [A(1,"salt"),
     * B(2,"salt")]: A matches B, B.localId becomes "1,2" and A is removed; B then finds no other
     * match. Only localId and id are joined, so a removed entry's dosage is not kept.
     */
    private ArrayList<FoodEntity> merger(ArrayList<FoodEntity> foodList)
    {
        Iterator<FoodEntity> iterator = foodList.iterator();
        
        while (iterator.hasNext()) {
            FoodEntity f = iterator.next();
            
            for (int i = 0; i < foodList.size(); i++)
            {
                FoodEntity temp = foodList.get(i);
                if (!f.localId.equals(temp.localId) && f.item.equals(temp.item))
                {
                    foodList.get(i).localId = f.localId + "," + temp.localId;
                    foodList.get(i).id = f.id + "," + temp.id;
                    
                    iterator.remove();
                    break;
                }
            }
            
        }
        
        return foodList;
    }

    /**
     * Combines two quantity strings. If either is non-empty and not the fixed placeholder, it sums
     * them when StringUtils.isNum accepts both. Otherwise it strips "g", "克" and spaces, then sums
     * and appends "g". For example, if isNum rejects "200g" and "100g", they become "200" and
     * "100" and give "300.0g". If both are empty or the placeholder, the placeholder is returned;
     * any other mix returns null.
     */
    private String mergerString(String f1, String f2)
    {
        String result = null;
        if ((!StringUtils.isEmpty(f1) && !"适量".equals(f1))
                || (!StringUtils.isEmpty(f2) && !"适量".equals(f2)))
        {
            if (StringUtils.isNum(f1) && StringUtils.isNum(f2))
            {
                result = String
                        .valueOf(StringUtils.toFloat(f1).floatValue()
                                + StringUtils.toFloat(f2).floatValue());
            }
            else if (!StringUtils.isEmpty(f1) && !StringUtils.isEmpty(f2))
            {
                f1 = f1.trim().replace("g", "").replace("克", "").replaceAll(" ", "");
                f2 = f2.trim().replace("g", "").replace("克", "").replaceAll(" ", "");
                if (StringUtils.isNum(f1) && StringUtils.isNum(f2))
                {
                    result = String.valueOf(StringUtils.toFloat(f1).floatValue()
                            + StringUtils.toFloat(f2).floatValue())
                            + "g";
                }
            }
        }
        else
        {
            result = "适量";
        }
        return result;
    }

    /**
     * Counts distinct recipe_id values, so the -1 group counts as one; returns 0 if the query
     * throws.
     */
    public int findCount()
    {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        int count = 0;
        try
        {
            StringBuilder sql = new StringBuilder(
                    "select recipe_id from "
                            +
                            "shopping_list group by recipe_id");
            Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
            count = cursor.getCount();
            cursor.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DatabaseHelper.closeDB(db);
        }
        return count;
    }
}
