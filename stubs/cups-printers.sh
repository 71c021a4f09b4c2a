#!/usr/bin/env bash
# Stand-in for real printers: Debian's CUPS with cups-pdf virtual printers, which write each job
# as a PDF (under ~/PDF for root); cups-bsd gives the lpr that Java's PDF print jobs go through.
# Installs them when missing, starts cupsd and adds the printers DocumentPrinter (the default) and
# LabelPrinter. Run as root; it does no harm to run it again.
set -eu
if ! command -v cupsd lpr >/dev/null || [ ! -x /usr/lib/cups/backend/cups-pdf ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf
fi
pgrep -x cupsd >/dev/null || cupsd
until lpstat -r 2>/dev/null | grep -q "is running"; do sleep 0.2; done
for printer in DocumentPrinter LabelPrinter; do
    lpadmin -p "$printer" -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
done
lpadmin -d DocumentPrinter
lpstat -p -d
