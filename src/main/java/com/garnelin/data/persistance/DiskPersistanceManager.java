/*
 * Stores serializable items as one file each, at base folder[/namespace]/type/id, and keeps read
 * or written objects in one shared in-memory cache keyed by file path. On add and update the item
 * is cloned, and in the clone each linked item held by a property or by a List<StorableItem> field
 * is swapped for a stub carrying its type and id. The linked items are saved by recursion, then
 * the clone is written with Java serialization, while the caller's original object goes into the
 * cache. On read the cache is checked first; otherwise the file is deserialized and its stubs are
 * resolved back through getItem. Every path is checked to stay below the base folder.
 */
package com.garnelin.data.persistance;

import com.garnelin.data.index.IndexableDataSourceInfoImpl;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.metadata.PlanData;
import com.garnelin.data.persistance.id.IdGenerator;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.shard.server.storable.Shard;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.User;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.cache.InMemoryCache;
import com.garnelin.http.user.node.dashboard.Dashboard;
import com.garnelin.http.user.node.dashboard.DashboardChartData;
import com.garnelin.http.user.node.data.UserNodeInfoHolder;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.log4j.Logger;

public class DiskPersistanceManager implements PersistanceManager {
	Logger log = Logger.getLogger(getClass().getName());
	private IdGenerator idGenerator = null;
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static DiskPersistanceManager diskPersistanceManager;
	private FileUtils fileUtils;
	/**
	 * Every manager instance shares this one static cache, and getCacheForItemType hands it back
	 * for every type, so entries for different types are kept apart only by their paths.
	 */
	private InMemoryCache cache = (InMemoryCache)DiskPersistanceManagerCache.getInstance();
	private Configuration configuration = Configuration.getInstance();
	/**
	 * Searched in order by getPersistanceClass. Each class is expected to declare a public static
	 * PERSISTANCE_TYPE field; a class without one ends the search with null, even when a later
	 * class would have matched.
	 */
	private Class[] persistanceTypeClasses = new Class[]{Dashboard.class, DashboardChartData.class, IndexableDataSourceInfoImpl.class, Organization.class, SearchIndex.class, Shard.class, User.class, UserNodeInfoHolder.class, PlanData.class};
	
	
	public DiskPersistanceManager() {
    	fileUtils = new FileUtils();
    	idGenerator = TimeBasedIdGenerator.getInstance();
    }
    
	/**
	 * Empties the shared cache, so it affects every manager instance and every type.
	 */
	public void clearCache() {
		cache.clearCache();
	}
	
	public static DiskPersistanceManager getInstance() {
		if(DiskPersistanceManager.diskPersistanceManager == null) {
    		diskPersistanceManager = new DiskPersistanceManager();
    	}    		
		return DiskPersistanceManager.diskPersistanceManager;
	}  
	
	/**
	 * Returns the same object it was given, now carrying an id, and caches that object. Linked
	 * items are written before the item that refers to them, each with the same namespace
	 * provider.
	 */
	public StorableItem addItem(StorableItem originalItem, NameSpaceProvider nameSpaceProvider) throws Exception {
		
		// The id is set on the original before cloning, so the clone, the file path and the
		// caller's object all carry the same id.
		if(originalItem.getPersistanceId() == null) {
			originalItem.setPersistanceId(idGenerator.getNextId(originalItem.getPersistanceType()));
		}
		
		StorableItem clonedItem = (StorableItem)originalItem.clone();
			
		//Before writing the item we need to check if it contains any links to other StorableItems that has to be stored in the provider
		//Such links are resolved within the cloned StorableItem, as its changes are dependent on the persistance provider behavior 
		//We should keep original StorableItem intact, because the consumer of this method would not be aware of the state changes within the persistance
		Map<PropertyDescriptor, StorableItem> replacedPropertiesMap = replaceStorableItemsWithStubs(clonedItem, nameSpaceProvider);
		// Each map value is the real linked item that was taken out of the clone. Adding it gives
		// it a file of its own, at the same id its stub records.
		Set<PropertyDescriptor> properties = replacedPropertiesMap.keySet();
		Iterator<PropertyDescriptor> iterator = properties.iterator();
		while(iterator.hasNext()) {
			PropertyDescriptor propertyDescriptor = iterator.next();
			StorableItem storableItem = replacedPropertiesMap.get(propertyDescriptor);
			//Persisting item
			addItem(storableItem, nameSpaceProvider);
		}
		
		//Now we need to inspect cloned StorableItem for StorableItems stored in lists
		Map<PropertyDescriptor, List> replacedListProperties = replaceListStorableItemsWithStubs(clonedItem, nameSpaceProvider);
		// Each list holds the original elements that were replaced by stubs, in list order, and
		// each one is persisted the same way.
		Set<PropertyDescriptor> keySet = replacedListProperties.keySet();
		Iterator<PropertyDescriptor> iterator1 = keySet.iterator();
		while(iterator1.hasNext()) {
			PropertyDescriptor propertyDescriptor = iterator1.next();
			List<StorableItem> replacedList = replacedListProperties.get(propertyDescriptor);
			
			for(StorableItem storableItem:replacedList) {
				//persisting linked items
				addItem(storableItem, nameSpaceProvider);
			}
			
		}
		
		// A null provider leaves the namespace null, and the path then has no namespace folder.
		String nameSpace = null;
		if(nameSpaceProvider != null) {
			nameSpace = nameSpaceProvider.getNameSpace();
		}
		
		String path = getFilePathForStorable(clonedItem, nameSpace);
		try {
			writeItem(clonedItem, path);
			
			//write object to cache...
			InMemoryCache cache = getCacheForItemType(originalItem.getPersistanceType());
			// The cache gets the caller's original, which still holds real linked objects, not the
			// stubbed clone. A later getItem cache hit therefore returns an object whose stubs
			// need no resolving.
			cache.put(new DiskPersistanceManagerCacheKey(path), originalItem);
			return originalItem;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
			// When the write fails, the cache is left untouched and the IOException goes on to the
			// caller.
			throw e;
		}		
	}
	
	
	
	
	
	/*
	 * This method inspects provided StorableItem and replaces all the references to the other items with stubs
	 */
	private Map<PropertyDescriptor,StorableItem> replaceStorableItemsWithStubs(StorableItem item, NameSpaceProvider nameSpaceProvider) throws IllegalAccessException, InvocationTargetException, Exception {
		// Keys are the properties that were stubbed and values are the items they used to hold.
		// Properties that are null are skipped and do not appear in the map.
		Map<PropertyDescriptor,StorableItem> propertyDescriptorToItemMap = new HashMap<PropertyDescriptor,StorableItem>();
		PropertyDescriptor[] properties =  PropertyUtils.getPropertyDescriptors(item);
		if(properties != null) {
			for(int i=0;i<properties.length;i++) {
				PropertyDescriptor property = properties[i];
				// Matches a property whose declared type is StorableItemStub or one of its
				// supertypes, such as StorableItem or Object, so that a stub can be stored in it.
				if(property.getPropertyType().isAssignableFrom(StorableItemStub.class)) {
					Class[] parameterTypes = property.getWriteMethod().getParameterTypes();
					if( parameterTypes != null && parameterTypes.length > 0) {
						//We are interested only in the properties that are Assignable from StorableItem class
						Class c = parameterTypes[0];
						if(c.isAssignableFrom(StorableItem.class)) {
							StorableItem storableItem = (StorableItem)property.getReadMethod().invoke(item);
							if(storableItem != null) {
								// The linked item gets its id here, before the stub is built, so
								// the stub's id matches the file that the caller's recursive add
								// later writes for it.
								if(storableItem.getPersistanceId() == null) {
									storableItem.setPersistanceId(idGenerator.getNextId(storableItem.getPersistanceType()));
								}
								StorableItemStub stub = new StorableItemStub(storableItem.getPersistanceType(),
										storableItem.getPersistanceId());
								
								//We replace item with stub and store this information within cloned item
								property.getWriteMethod().invoke(item, stub);
								
								// This lets the caller persist each real linked item separately.
								propertyDescriptorToItemMap.put(property, storableItem);
							}//We don't need to replace null values
						}
					}
				}
			}	
		}
		return propertyDescriptorToItemMap;
	}
	
	/**
	 * Only properties whose field is declared as List<StorableItem> are stubbed. Each element is
	 * wrapped in a DiskPersistanceManagerTemporaryStorableItem, and the single-property pass turns
	 * the wrapper's field into a stub, which then takes the element's place at the same index.
	 */
	private Map<PropertyDescriptor,List> replaceListStorableItemsWithStubs(StorableItem item, NameSpaceProvider nameSpaceProvider) throws IllegalAccessException, InvocationTargetException, Exception {
		PropertyDescriptor[] properties =  PropertyUtils.getPropertyDescriptors(item);
		
		Map<PropertyDescriptor,List> propertyDescriptorToItemMap = new HashMap<PropertyDescriptor,List>();
		boolean replaced = false;
		if(properties != null) {
			for(int i=0;i<properties.length;i++) {
				PropertyDescriptor property = properties[i];
				if(List.class.isAssignableFrom(property.getPropertyType())) {
					List list = (List) property.getReadMethod().invoke(item);
					if(list != null) {
						//determining property generic type!
						if(!isListHasStorableItemGenericType(item.getClass(), property.getName())) {
							continue;
						}
						List<StorableItem> replacedItemsList = new ArrayList();
						int listSize = list.size();
						
						// The scan stops at the first element that is not a StorableItem; elements
						// after it are neither stubbed nor returned.
						for(int n=0;n<listSize;n++) {
							Object obj = list.get(n);
							if(obj instanceof StorableItem) {
								//Wrap StorableItem stored in list with temporary StorableItem Wrapper
								DiskPersistanceManagerTemporaryStorableItem tempStorableItem = new DiskPersistanceManagerTemporaryStorableItem((StorableItem)obj);
								// The wrapper's storableItem property matches the single-property
								// rule, so after this call getStorableItem returns a stub carrying
								// the element's type and id.
								replaceStorableItemsWithStubs(tempStorableItem, nameSpaceProvider);
								replacedItemsList.add((StorableItem)obj);
								// Removing and then re-adding at index n keeps the list's size and
								// order. For example, [a, b] becomes [stub(a), stub(b)] in two
								// passes.
								list.remove(n);
								list.add(n, tempStorableItem.getStorableItem());
								replaced = true;
							} else {
								break;
							}
						}
						// The entry is added even when nothing was replaced, so the caller's loop
						// simply finds an empty list.
						propertyDescriptorToItemMap.put(property, replacedItemsList);
					}
				}
			}	
		}
		return propertyDescriptorToItemMap;
	}
	
	/**
	 * Returns true only when the field's first type argument is exactly StorableItem; List<User>
	 * gives false. A field that cannot be found is logged and also gives false.
	 */
	private boolean isListHasStorableItemGenericType(Class itemClass, String name) {
		try {
			Field stringListField = itemClass.getDeclaredField(name);
			
			ParameterizedType type = (ParameterizedType) stringListField.getGenericType();
		    Class<?> paramClass = (Class<?>) type.getActualTypeArguments()[0];
		    if(paramClass.equals(StorableItem.class)) {
		    	return true;
		    } else {
		    	return false;
		    }
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return false;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/*
	 * This method inspects provided StorableItem and replaces all stubs within lists with the referenced items
	 */
	private void replaceListStubsWithStorableItems(StorableItem item, NameSpaceProvider nameSpaceProvider) throws IllegalAccessException, InvocationTargetException, Exception {
		// Undoes the list stubbing after a read. For each List<StorableItem> field, each stub
		// element is loaded through getItem, from the cache or from disk, and put back at its
		// index in the same list object.
		PropertyDescriptor[] properties =  PropertyUtils.getPropertyDescriptors(item);
		
		if(properties != null) {
			for(int i=0;i<properties.length;i++) {
				PropertyDescriptor property = properties[i];
				if(List.class.isAssignableFrom(property.getPropertyType())) {
					if(!isListHasStorableItemGenericType(item.getClass(), property.getName())) {
						continue;
					}
					List list = (List) property.getReadMethod().invoke(item);
					
					// A copy is taken because the item's own list is cleared and then refilled in
					// place.
					List temporaryList = new ArrayList(list);
					list.clear();
					
					int listSize = temporaryList.size();
					for(int n=0;n<listSize;n++) {
						Object obj = temporaryList.get(n);
						if(obj instanceof StorableItemStub) {
							StorableItemStub storableItemStub = (StorableItemStub)obj;
							StorableItem storableItem = getItem(storableItemStub.getPersistanceId(), storableItemStub.getPersistanceType(), nameSpaceProvider);
							list.add(n, storableItem);
						}	
					}
				}
			}	
		}
	}	
	
	
	/**
	 * Each property currently holding a stub gets the referenced item written back into it, loaded
	 * through getItem with the same namespace provider. Linked items are therefore looked up in
	 * the parent's namespace, which is where addItem stored them. Returns the stubs that were
	 * replaced.
	 */
	private Map<PropertyDescriptor,StorableItemStub> replaceStubsWithStorableItems(StorableItem item, NameSpaceProvider nameSpaceProvider) throws IllegalAccessException, InvocationTargetException, Exception {
		PropertyDescriptor[] properties =  PropertyUtils.getPropertyDescriptors(item);
		
		Map<PropertyDescriptor,StorableItemStub> propertyDescriptorToItemStubMap = new HashMap<PropertyDescriptor,StorableItemStub>();
		
		if(properties != null) {
			for(int i=0;i<properties.length;i++) {
				PropertyDescriptor property = properties[i];
				if(property.getPropertyType().isAssignableFrom(StorableItemStub.class)) {
					String test = "";
					StorableItem storableItemTemp = (StorableItem)property.getReadMethod().invoke(item);
					if(storableItemTemp instanceof StorableItemStub) {
						StorableItemStub storableItemStub = (StorableItemStub)property.getReadMethod().invoke(item);
						
						StorableItem storableItem = getItem(storableItemStub.getPersistanceId(), storableItemStub.getPersistanceType(), nameSpaceProvider);
						property.getWriteMethod().invoke(item, storableItem);
						
						propertyDescriptorToItemStubMap.put(property, storableItemStub);
					}
				}
			}	
		}
		return propertyDescriptorToItemStubMap;
	}	
	
	/**
	 * Follows addItem but recurses through updateItem, and it does not give the top item an id.
	 * Linked items that have no id are still given one while they are being stubbed.
	 */
	public void updateItem(StorableItem originalItem,  NameSpaceProvider nameSpaceProvider) throws Exception {
		String nameSpace = null;
		if(nameSpaceProvider != null) {
			nameSpace = nameSpaceProvider.getNameSpace();
		}
		StorableItem clonedItem = (StorableItem)originalItem.clone();
    	//Before writing the item we need to check if it contains any links to other StorableItems that has to be stored in the provider
		//Such links are resolved within the cloned StorableItem, as its changes are dependent on the persistance provider behavior 
		//We should keep original StorableItem intact, because the consumer of this method would not be aware of the state changes within the persistance
    	Map<PropertyDescriptor, StorableItem> replacedPropertiesMap = replaceStorableItemsWithStubs(clonedItem, nameSpaceProvider);
    	Set<PropertyDescriptor> properties = replacedPropertiesMap.keySet();
		Iterator<PropertyDescriptor> iterator = properties.iterator();
		while(iterator.hasNext()) {
			PropertyDescriptor propertyDescriptor = iterator.next();
			StorableItem storableItem = replacedPropertiesMap.get(propertyDescriptor);
			updateItem(storableItem, nameSpaceProvider);
		}
		
		//Now we need to inspect cloned StorableItem for StorableItems stored in lists
		Map<PropertyDescriptor, List> replacedListProperties = replaceListStorableItemsWithStubs(clonedItem, nameSpaceProvider);
		Set<PropertyDescriptor> keySet = replacedListProperties.keySet();
		Iterator<PropertyDescriptor> iterator1 = keySet.iterator();
		while(iterator1.hasNext()) {
			PropertyDescriptor propertyDescriptor = iterator1.next();
			List<StorableItem> replacedList = replacedListProperties.get(propertyDescriptor);
			
			for(StorableItem storableItem:replacedList) {
				//persisting linked items
				updateItem(storableItem, nameSpaceProvider);
			}
			
		}
		
		
        // The path is built from the original, which has the same id and type as the clone.
        String path = getFilePathForStorable(originalItem, nameSpace);
        try {
        	// When this path is cached, the write runs while holding that cached object's monitor,
        	// so other code that synchronizes on the same object waits for the file write to
        	// finish.
        	Object cachedItem = cache.get(new DiskPersistanceManagerCacheKey(path));
        	if(cachedItem != null) {
        		synchronized(cachedItem) {
        			writeItem(clonedItem, path);
        		}
        	} else {
        		writeItem(clonedItem, path);
        	}
        	InMemoryCache cache = getCacheForItemType(originalItem.getPersistanceType());
    		// The cache entry is replaced by the caller's object, so later reads see the updated
    		// instance.
    		cache.put(new DiskPersistanceManagerCacheKey(path), originalItem);
        } catch (IOException e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The file is deleted first, and the cache entry is removed only after that call returns.
	 * Linked items stored in their own files are not deleted.
	 */
	public void deleteItem(String id, String type, NameSpaceProvider nameSpaceProvider) throws Exception {
		String nameSpace = null;
		
		if(nameSpaceProvider != null) {
			nameSpace = nameSpaceProvider.getNameSpace();
		}		
		String path = getFilePathForStorable(id, type, nameSpace);
        try {
			deleteItem(path);
			InMemoryCache cache = getCacheForItemType(type);
			cache.remove(new DiskPersistanceManagerCacheKey(path));
		} catch (FileNotFoundException e) {
			log.warn(e);
		}
	}	
	
	public StorableItem getItem(String id, String type, NameSpaceProvider nameSpaceProvider) throws Exception {
		String nameSpace = null;
		if(nameSpaceProvider != null) {
			nameSpace = nameSpaceProvider.getNameSpace();
		}
    	String path = getFilePathForStorable(id, type, nameSpace);
    	//check cache first!
    	InMemoryCache cache = getCacheForItemType(type);
    	// A cache hit returns the cached instance as it is. It holds live links already, so no
    	// stub resolution or disk read happens.
    	Object cachedItem = cache.get(new DiskPersistanceManagerCacheKey(path));
    	if(cachedItem != null) {
    		return (StorableItem)cachedItem;
    	} else {
    		StorableItem item = readItem(path);
    		//We have to resolve any stubs back to real objects
    		replaceStubsWithStorableItems(item, nameSpaceProvider);
    		replaceListStubsWithStorableItems(item, nameSpaceProvider);
    		
    		
    		//Storing item object into the cache
    		if(item != null) {
    			synchronized(type) {
    				// The cache is checked again under the lock. If another caller cached this
    				// path in the meantime, its instance is returned instead, so callers for the
    				// same path end up sharing one object.
    				cachedItem = cache.get(new DiskPersistanceManagerCacheKey(path));
    				if(cachedItem != null) {
    					item = (StorableItem)cachedItem;
    				} else {
    					cache.put(new DiskPersistanceManagerCacheKey(path), item);
    				}
    			}
    		}
    		
    		return item;
    	}		
	}
	
	String getFilePathForStorable(StorableItem item, String prefix) {
		return getFilePathForStorable(item.getPersistanceId(),item.getPersistanceType(), prefix);
	}	
	
	/**
	 * Example: base "/data", prefix "org1", type "user", id "42" gives "/data/org1/user/42". A
	 * null prefix gives "/data/user/42", and a leading "/" on the prefix is added when it is
	 * missing.
	 */
	String getFilePathForStorable(String id, String type, String prefix) {
		String path = null;
		if(prefix!= null) {
			if(!prefix.startsWith("/")) {
				prefix = "/" + prefix;
			}
			path = configuration.getPersistanceBaseFolderPath() + prefix;
		} else {
			path = configuration.getPersistanceBaseFolderPath();
		}
		
		// A null id gives "/data/user/", the type folder itself, which getAllItemsIds lists.
		if(id==null) {
			id = "";
		}
		path = path + "/"+type+"/"+id;
		// Throws IllegalArgumentException before any file access when the result leaves the base
		// folder. For example, id "../../x" normalizes to a path outside it.
		checkInsideBaseFolder(path);
		log.debug("Path:" + path);
		return path;
	}	
	
	private void checkInsideBaseFolder(String path) {
		// Both paths are made absolute and normalized, so ".." segments are resolved before they
		// are compared. startsWith compares whole path elements, so "/data2" does not count as
		// inside "/data".
		Path base = Paths.get(configuration.getPersistanceBaseFolderPath() + "/").toAbsolutePath().normalize();
		Path target = Paths.get(path).toAbsolutePath().normalize();
		// The base folder itself is also rejected as a target.
		if(target.equals(base) || !target.startsWith(base)) {
			throw new IllegalArgumentException("Path is outside of the persistance folder: " + path);
		}
	}
	
		
	private void writeItem(StorableItem item, String path) throws IOException {
		log.debug("Writing item:"+path);
		File file = new File(path);
		ObjectOutputStream oos = null;
		FileOutputStream fileOutputStream = null;
		try {
			// Commons-io creates any missing parent folders, so the namespace and type folders
			// appear on first write, and an existing file is overwritten.
			fileOutputStream = fileUtils.openOutputStream(file);
			oos = new ObjectOutputStream(fileOutputStream);		
			// The whole object graph reachable from the item is serialized, so every non-transient
			// field in it must be Serializable.
			oos.writeObject(item);
			
		} catch (FileNotFoundException e) {
			log.warn(e);
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		} finally {
			if(fileOutputStream!=null) {
				fileOutputStream.close();
			}
			if(oos!=null) {
				oos.close();
			}
		}
	}
	
	
	private StorableItem readItem(String path) throws Exception{
		log.debug("Reading item:"+path);
		File file = new File(path);
		ObjectInputStream ois = null;
		FileInputStream fileInputStream = null;
		
		try {
			fileInputStream = fileUtils.openInputStream(file);
			ois = new ObjectInputStream(fileInputStream);
			// A file that holds something other than a StorableItem fails this cast with
			// ClassCastException.
			return (StorableItem)ois.readObject();
		} catch (FileNotFoundException e) {
			log.warn(e);
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage(), e);	
			throw e;
		} catch (ClassNotFoundException e) {
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			if(fileInputStream!=null) {
				fileInputStream.close();
			}
			if(ois!=null) {
				ois.close();
			}
		}
	}
	
	private void deleteItem(String path) throws Exception {
		log.debug("Deleting item:"+path);
		File file = new File(path);
		// Commons-io deleteQuietly does not throw when the file is missing or cannot be deleted.
		fileUtils.deleteQuietly(file);
	}
	
	InMemoryCache getCacheForItemType(String type) {
		// The type is ignored; the path in each key already contains the type folder.
		return cache;
	}

	
	/**
	 * Ids come in the order getAllItemsIds returns them, and each is loaded through getItem. The
	 * first failing load aborts the whole call. A missing type folder gives an empty array.
	 */
	public StorableItem[] getAllItems(String type, NameSpaceProvider nameSpaceProvider) throws Exception {
		String[] fileIds = getAllItemsIds(type, nameSpaceProvider);
		if(fileIds!=null) {
			StorableItem[] items = new StorableItem[fileIds.length];
			for(int i=0;i<items.length;i++) {
				items[i] = getItem(fileIds[i], type, nameSpaceProvider);
			}
			return items;
		} else {
			return new StorableItem[0];
		}
	}

	public String[] getAllItemsIds(String type, NameSpaceProvider nameSpaceProvider) throws Exception {
		log.debug("Getting all "+"items of type " +type);
		
		String nameSpace = null;
		if(nameSpaceProvider != null) {
			nameSpace = nameSpaceProvider.getNameSpace();
		}
		
    	// A null id produces the type folder path.
    	String path = getFilePathForStorable(null, type, nameSpace);
    	
    	File parentDirectory = new File(path);
    	log.debug("Parent folder:  "+parentDirectory);
    	Collection<File> files = null;
    	if(parentDirectory.exists()){
    		// A null directory filter means subfolders are not searched, so only files directly in
    		// the type folder are found.
    		files = FileUtils.listFiles(parentDirectory, TrueFileFilter.INSTANCE, null);	
    	} else {
    		log.warn(parentDirectory + " does not exist");
    	}
		
    	if(files!=null) {
    		List<File> fileList = new ArrayList<File>(files);
    		
    		log.debug("File List: "+fileList);
			// The files are sorted with LastModifiedFileComparator before their names become ids.
			Collections.sort(fileList,LastModifiedFileComparator.instance);
			String[] ids = new String[fileList.size()];
			for(int i=0;i<ids.length;i++) {
				// The file name is the persistence id, as written by getFilePathForStorable.
				ids[i] = fileList.get(i).getName();
			}
			return ids;  			
		} else {
			return new String[0];
		}		
		
	}	

	/*
	 * The method should return persistance class based on persistanceType
	 */
	public Class getPersistanceClass(String type) {
		try {
			for(int i=0; i<persistanceTypeClasses.length; i++) {
				Class persistanceTypeClass = persistanceTypeClasses[i];
				// Reads each class's static PERSISTANCE_TYPE field in array order and returns the
				// first class whose value equals type. If nothing matches, or reflection fails,
				// the result is null.
				Object typeInClass = persistanceTypeClass.getField("PERSISTANCE_TYPE").get(null);
				if(typeInClass.equals(type)) {
					return persistanceTypeClass;
				}
			}
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return null;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}

	}
	
}
