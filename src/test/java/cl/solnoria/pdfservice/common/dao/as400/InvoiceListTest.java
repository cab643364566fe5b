package cl.solnoria.pdfservice.common.dao.as400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import cl.solnoria.pdfservice.common.dao.as400.InvoiceList.Invoice;

public class InvoiceListTest {
	@Test
	public void walksEachDocumentWithOnlyItsOwnDetail() throws Exception {
		InvoiceList list = InvoiceList.open(InvoiceList.database(), 3, 1);
		assertEquals(3, list.size());
		// CLIENTE se trunca a 20 caracteres solo cuando es más largo
		assertDocument(list, 101, "Comercial Los Andes ", "1 Cemento", "2 Arena");
		assertDocument(list, 102, "Ferreteria Sur");
		assertDocument(list, 103, "Panaderia Norte", "1 Harina", "2 Levadura");
		assertFalse(list.next());
		assertFalse(list.next());
		list.close();
	}

	private static void assertDocument(InvoiceList list, int number, String customer, String... lines) throws Exception {
		assertTrue(list.next());
		Invoice invoice = (Invoice) list.getDocumentModel();
		assertEquals(number, invoice.number);
		assertEquals(customer, invoice.customer);
		assertEquals(List.of(lines), invoice.lines);
	}
}
