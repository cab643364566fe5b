/*
 * Tests that InvoiceList yields each invoice with its truncated customer and only its own lines,
 * stays exhausted, and closes the connection on close(). It also tests that an SQL error, while
 * running the queries or while reading a row, becomes an IOException with a fixed message and
 * closes everything.
 */
package cl.solnoria.pdfservice.common.dao.as400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import cl.solnoria.pdfservice.common.dao.as400.InvoiceList.Invoice;

public class InvoiceListTest {
	@Test
	public void walksEachDocumentWithOnlyItsOwnDetail() throws Exception {
		Connection conn = InvoiceList.database();
		InvoiceList list = InvoiceList.open(conn, 3, 1);
		assertEquals(3, list.size());
		// CLIENTE se trunca a 20 caracteres solo cuando es más largo
		assertDocument(list, 101, "Comercial Los Andes ", "1 Cemento", "2 Arena");
		assertDocument(list, 102, "Ferreteria Sur");
		assertDocument(list, 103, "Panaderia Norte", "1 Harina", "2 Levadura");
		assertFalse(list.next());
		// Past the end, next() keeps returning false.
		assertFalse(list.next());
		list.close();
		// Closing the list closes the connection it was opened on, and next() still answers false
		// afterwards.
		assertTrue(conn.isClosed());
		assertFalse(list.next());
	}

	@Test
	public void sqlErrorWhileQueriesRunClosesAll() throws Exception {
		Connection conn = InvoiceList.database();
		// parámetro LOTE sin valor
		InvoiceList list = new InvoiceList(3, conn.prepareStatement(InvoiceList.HEADER), conn.prepareStatement(InvoiceList.DETAIL));
		assertFailsAndCloses("Cannot execute queries", list::next, conn, list);
	}

	@Test
	public void sqlErrorWhileFillingClosesAll() throws Exception {
		Connection conn = InvoiceList.database();
		// NUMERO no se puede leer como entero
		InvoiceList list = new InvoiceList(1, conn.prepareStatement("SELECT CLIENTE NUMERO, CLIENTE FROM DOCCAB"), conn.prepareStatement("SELECT * FROM DOCDET"));
		assertTrue(list.next());
		assertFailsAndCloses("Cannot get document model", list::getDocumentModel, conn, list);
	}

	private static void assertFailsAndCloses(String message, ThrowingRunnable step, Connection conn, InvoiceList list) throws Exception {
		assertEquals(message, assertThrows(IOException.class, step).getMessage());
		assertTrue(conn.isClosed());
		assertFalse(list.next());
	}

	/**
	 * With no lines given it expects an empty list, as for 102.
	 */
	private static void assertDocument(InvoiceList list, int number, String customer, String... lines) throws Exception {
		assertTrue(list.next());
		Invoice invoice = (Invoice) list.getDocumentModel();
		assertEquals(number, invoice.number);
		assertEquals(customer, invoice.customer);
		assertEquals(List.of(lines), invoice.lines);
	}
}
