/*
 * An IndexSearcher variant that takes a fixed list of document ids. When the list is non-empty, it
 * skips searching and returns those ids as the hits; when it is empty, it searches normally.
 */
package com.garnelin.data.output;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopFieldDocs;

/**
 * use IndexSearcher to return TopFieldDocs in a given list of documentIds
 * 
 * @deprecated
 */
@Deprecated
public class IndexSearcherDocumentId extends IndexSearcher {
    private IndexReader indexReader;
    private List<Integer> documentIds;
    
	public IndexSearcherDocumentId(IndexReader r, List<Integer> documentIds) {
		super(r);
		this.indexReader = r;
		this.documentIds = documentIds;
	}
	
	@Override
	public TopFieldDocs search(Query query, int n, Sort sort)
			throws IOException {
		
		// With no ids the query, count and sort are honored by the normal search.
		if (documentIds.isEmpty()) 
			return super.search(query, n, sort);
		
		// Each id becomes a ScoreDoc with score 1, kept in list order. The query, count and sort
		// are ignored, and the result reports 1 total hit and no sort fields whatever the list
		// size.
		ScoreDoc[] scoreDocs = new ScoreDoc[documentIds.size()];
		for(int i=0; i < scoreDocs.length; i++) {
			ScoreDoc scoreDoc = new ScoreDoc(documentIds.get(i),1);
			scoreDocs[i] = scoreDoc;
		}
		TopFieldDocs topFieldDocs = new TopFieldDocs(1, scoreDocs, null, 1);
		return topFieldDocs;
	}

	@Override
	public Document doc(int docID) throws CorruptIndexException, IOException {
		// Loads stored fields straight from the reader given to the constructor.
		return indexReader.document(docID);
	}

}
