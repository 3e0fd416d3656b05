/*
 * Reconciles models already held in memory with a freshly obtained set, deciding per primary key
 * which rows to delete, update or insert, and queues those writes asynchronously on the given
 * SQLiteDbService. Each model is wrapped with its primary-key value and, when full comparison is
 * asked for, an MD5 of all its column values, so equality means same key, or same key plus same
 * content. syncForFull also edits the original list in place so that it mirrors the new set;
 * syncModel handles a single pair.
 */
package com.welnoto.ischool.db;

import com.welnoto.ischool.util.StringHelper;

import java.util.LinkedList;
import java.util.List;

//数据库中的数据同步
public class DataSyncService {
    //同步实体集 fullCompare是否全对比
    public static <T extends IDbModel> boolean syncForFull(List<T> original, List<T> newModels, boolean fullCompare, SQLiteDbService dbService, int indexForInsertNew){
        if(original == null){
            original = new LinkedList<T>();
        }
        if(newModels == null){
            newModels = new LinkedList<T>();
        }

        LinkedList<ModelWrapper<T>> originalWrapper = new LinkedList<ModelWrapper<T>>();
        LinkedList<ModelWrapper<T>> newModelsWrapper = new LinkedList<ModelWrapper<T>>();

        for(T model: original){
            originalWrapper.add(new ModelWrapper<T>(model, fullCompare));
        }

        for(T model: newModels){
            newModelsWrapper.add(new ModelWrapper<T>(model, fullCompare));
        }

        //比较新实体与旧实体，主键相同且差异的更新，差异的删除
        boolean hasChanged = false;
        LinkedList<T> needUpdate = new LinkedList<T>();
        LinkedList<T> needDelete = new LinkedList<T>();
        for(ModelWrapper<T> oldModel : originalWrapper){
            boolean hasSame = false;
            ModelWrapper<T> newSameMode = null;

            for(ModelWrapper<T> newModel: newModelsWrapper){
                if(newModel.primaryKeyVal.equals(oldModel.primaryKeyVal)){
                    // Keeps the new model that shares this key even when its content differs, so a
                    // changed row can be updated rather than deleted.
                    newSameMode = newModel;
                }

                if(oldModel.equals(newModel, fullCompare)){
                    hasSame = true;
                    break;
                }
            }

            if(!hasSame){
                hasChanged = true;
                if(newSameMode != null){
                    if(fullCompare){
                        // Column values are copied onto the old object in place, so holders of the
                        // original list see the new data, while the new object is the one written
                        // to the database.
                        for(TableMapping.Column column: newSameMode.mappingInfo.columns){
                            Object newValue = column.getProperty(newSameMode.model);
                            column.setProperty(oldModel.model, newValue);
                        }
                        needUpdate.add(newSameMode.model);
                    }
                }
                else{
                    // No new model has this key, so the row is removed both from memory and from
                    // the database.
                    needDelete.add(oldModel.model);
                }
            }
        }

        for(T model: needDelete){
            original.remove(model);
        }
        if(needDelete.size() > 0){
            dbService.deleteModelAsync(null, needDelete.toArray(new IDbModel[needDelete.size()]));
        }

        if(needUpdate.size() > 0){
            dbService.updateModelAsync(null, needUpdate.toArray(new IDbModel[needUpdate.size()]));
        }

        //将新实体集中的新模型插入进去，并同步上数据库
        LinkedList<T> needInsert = new LinkedList<T>();
        for(ModelWrapper<T> newModel : newModelsWrapper){
            boolean hasSameKey = false;
            // The check runs against every original wrapper, including ones just deleted; their
            // keys are absent from the new set anyway, so the result is unchanged.
            for(ModelWrapper<T> oldModel : originalWrapper){
                if(newModel.primaryKeyVal.equals(oldModel.primaryKeyVal)){
                    hasSameKey = true;
                    break;
                }
            }

            if(!hasSameKey){
                needInsert.add(newModel.model);
                hasChanged = true;
            }
        }

        if(needInsert.size() > 0){
            dbService.replaceModelAsync(null, needInsert.toArray(new IDbModel[needInsert.size()]));
        }

        if (indexForInsertNew >= 0) {
            for(T model: needInsert){
                original.add(indexForInsertNew, model);
                // Advancing the index places the inserted models one after another from the
                // requested position, in the order they had in the new set.
                indexForInsertNew++;
            }
        }
        else{
            for(T model: needInsert){
                original.add(model);
            }
        }


        return hasChanged;
    }

    /**
     * Always compares full content; on any difference the new model is written to the database,
     * and originalModel is left as it was.
     */
    public static <T extends IDbModel> boolean syncModel(T originalModel, T newModel, SQLiteDbService dbService){
        boolean hasChanged = false;

        ModelWrapper<T> originalWrapper = new ModelWrapper<T>(originalModel, true);
        ModelWrapper<T> newWrapper = new ModelWrapper<T>(newModel, true);

        if(!originalWrapper.equals(newWrapper, true)){
            hasChanged = true;
            dbService.updateModelAsync(null, newModel);
        }

        return hasChanged;
    }

    /**
     * Computes a model's key, and with fullCompare a content digest, once at construction, so the
     * nested loops compare stored values instead of reading columns again each time.
     */
    static class ModelWrapper<T extends IDbModel> {
        public T model;
        public TableMapping mappingInfo;
        public Object primaryKeyVal;
        /**
         * Null unless the wrapper was built with fullCompare; equals reads it only when
         * fullCompare is true, so both wrappers must then have been built with it.
         */
        public String hashString;

        public boolean equals(ModelWrapper<T> target, boolean fullCompare){
            boolean isEqual = primaryKeyVal.equals(target.primaryKeyVal);
            if(isEqual && fullCompare) {
                isEqual = hashString.equals(target.hashString);
            }
            return isEqual;
        }

        public ModelWrapper(T model, boolean fullCompare){
            TableMapping mappingInfo = TableMapping.get(model.getClass());

            this.model = model;
            this.mappingInfo = mappingInfo;

            primaryKeyVal = mappingInfo.dataPrimaryKey.getProperty(model);
            if(fullCompare){
                StringBuilder allValues = new StringBuilder();
                for(TableMapping.Column column : mappingInfo.columns){
                    allValues.append(column.getProperty(model));
                }
                // Column values are joined in mapping order, without separators, and then hashed.
                hashString = StringHelper.getMD5String(allValues.toString());
            }
        }
    }
}
