// Stand-in for the PDF generator's list of documents, which no registry serves: only the members this library overrides.
package cl.solnoria.fpg;

import java.io.IOException;

public interface DocumentModelList {
	int size();

	boolean next() throws IOException;

	DocumentModel getDocumentModel() throws IOException;
}
