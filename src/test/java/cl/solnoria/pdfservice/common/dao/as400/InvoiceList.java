/*
 * Turns one batch of invoices into Invoice models by walking a header query and a detail query
 * side by side. The base class holds both statements and their result sets. For each header row
 * this class creates an Invoice and copies its number and truncated customer. It then takes the
 * detail rows with that number from one detail cursor that all invoices share. A main method runs
 * it against an in-memory database.
 */
package cl.solnoria.pdfservice.common.dao.as400;

import cl.solnoria.fpg.DocumentModel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

// Ejemplo: facturas de un lote, leídas de H2 en modo DB2 en lugar del AS400.
public class InvoiceList extends AS400DocumentModelList {
	/**
	 * Both queries filter on the same batch and sort by NUMERO, so each header's detail rows form
	 * one run, in header order.
	 */
	static final String HEADER = "SELECT NUMERO, CLIENTE FROM DOCCAB WHERE LOTE = ? ORDER BY NUMERO";
	static final String DETAIL = "SELECT NUMERO, LINEA, GLOSA FROM DOCDET WHERE LOTE = ? ORDER BY NUMERO, LINEA";

	static class Invoice implements DocumentModel {
		int number;
		String customer;
		/**
		 * Each entry is LINEA and GLOSA joined by a space, e.g. "1 Cemento".
		 */
		final List<String> lines = new ArrayList<>();
	}

	// si rsDocumentDetail está sobre una fila aún no usada; null antes de leer la primera
	private Boolean detailOnRow;

	InvoiceList(final int documentCount, final PreparedStatement header, final PreparedStatement detail) {
		super(documentCount, header, detail);
	}

	// prepara ambas consultas del lote en una misma conexión
	static InvoiceList open(final Connection conn, final int documentCount, final int batch) throws SQLException {
		// The statements are only prepared and bound here; the test with unbound parameters fails
		// at the first next(), not here.
		PreparedStatement header = conn.prepareStatement(HEADER);
		PreparedStatement detail = conn.prepareStatement(DETAIL);
		header.setInt(1, batch);
		detail.setInt(1, batch);
		return new InvoiceList(documentCount, header, detail);
	}

	@Override
	protected DocumentModel newDocumentModel() {
		return new Invoice();
	}

	@Override
	protected void setDocumentModelHeader(DocumentModel docModel) throws SQLException {
		Invoice invoice = (Invoice) docModel;
		invoice.number = rsDocumentHeader.getInt("NUMERO");
		// CLIENTE ocupa 20 caracteres en el documento
		invoice.customer = truncate(rsDocumentHeader.getString("CLIENTE"), 20);
	}

	@Override
	protected void setDocumentModelDetail(DocumentModel docModel) throws SQLException {
		// The loop below compares against invoice.number, so the header row must already be copied
		// into this invoice.
		Invoice invoice = (Invoice) docModel;
		// Runs on the first call only; later calls resume where the previous invoice stopped.
		if (detailOnRow == null) {
			detailOnRow = rsDocumentDetail.next();
		}
		// el detalle viene en el orden de la cabecera: se toman solo las filas de este documento
		while (detailOnRow && rsDocumentDetail.getInt("NUMERO") == invoice.number) {
			invoice.lines.add(rsDocumentDetail.getInt("LINEA") + " " + rsDocumentDetail.getString("GLOSA"));
			// The row that ends the loop stays unconsumed for the next invoice; for 102, which has
			// no rows, the cursor stays on 103's first row and lines stays empty.
			detailOnRow = rsDocumentDetail.next();
		}
	}

	static Connection database() throws SQLException {
		// An unnamed in-memory H2 database in DB2 mode lives only as long as this connection, so
		// each call starts with fresh tables.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:;MODE=DB2");
		try (Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE DOCCAB (LOTE INT, NUMERO INT, CLIENTE VARCHAR(60))");
			st.execute("CREATE TABLE DOCDET (LOTE INT, NUMERO INT, LINEA INT, GLOSA VARCHAR(60))");
			// Customer 101 is longer than 20 characters, and 102 has no detail rows.
			st.execute("INSERT INTO DOCCAB VALUES (1, 101, 'Comercial Los Andes Limitada'), (1, 102, 'Ferreteria Sur'),"
					+ " (1, 103, 'Panaderia Norte')");
			st.execute("INSERT INTO DOCDET VALUES (1, 101, 1, 'Cemento'), (1, 101, 2, 'Arena'), (1, 103, 1, 'Harina'),"
					+ " (1, 103, 2, 'Levadura')");
		}
		return conn;
	}

	public static void main(String[] args) throws Exception {
		InvoiceList list = open(database(), 3, 1);
		try {
			while (list.next()) {
				Invoice invoice = (Invoice) list.getDocumentModel();
				System.out.println("Documento " + invoice.number + ": " + invoice.customer);
				for (String line : invoice.lines) {
					System.out.println("  " + line);
				}
			}
		} finally {
			list.close();
		}
	}
}
